/*
 * Runs the MPSerializerTest program in a separate JVM and passes only when it exits with 0 and
 * prints a "TestN PASS" line for every N from 1 to 16.
 */
package com.torvodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.torvodor.testutil.JavaRun;

public class MPSerializerProgramTest
{
    @Test
    public void allSixteenSerializerChecksPass() throws Exception
    {
        // --add-opens opens java.util to unnamed modules, so code in the child can reach that
        // package's non-public members by reflection.
        JavaRun aRun = JavaRun.run(null, null, Arrays.asList("--add-opens", "java.base/java.util=ALL-UNNAMED"), "com.torvodor.util.MPSerializerTest");
        assertEquals(aRun.out, 0, aRun.exitCode);
        for (int i = 1; i <= 16; i++)
            assertTrue(aRun.out, aRun.out.contains("Test" + i + " PASS"));
    }
}

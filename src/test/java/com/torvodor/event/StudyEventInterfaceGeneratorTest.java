/*
 * Tests the generator that turns a file of id,"name" lines into a Java interface and a C header,
 * checks that the shipped StudyEventTypeUID constants have distinct values, and runs the generator
 * as a separate program to check its usage message and exit code. Each test stands alone, and the
 * TemporaryFolder rule gives the first test a fresh directory that is removed afterwards.
 */
package com.torvodor.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvodor.testutil.JavaRun;

public class StudyEventInterfaceGeneratorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesJavaInterfaceAndCHeader() throws Exception
    {
        File aDefinitions = folder.newFile("events.txt");
        // The blank line between the two definitions checks that an empty line does not stop the
        // later definition, 111, from being written.
        Files.writeString(aDefinitions.toPath(), "110,\"DICOMAssociationEstablishedEvent\"\n\n111,\"StudyReceivedEvent\"\n");
        File aJavaDir = folder.newFolder("java");
        File aCDir = folder.newFolder("c");

        // Arguments go in a fixed order: definitions file, Java target directory, then C target
        // directory.
        StudyEventInterfaceGenerator.main(new String[] {aDefinitions.getPath(), aJavaDir.getPath(), aCDir.getPath()});

        String aJava = Files.readString(new File(aJavaDir, "StudyEventTypeUID.java").toPath());
        assertTrue(aJava.contains("public interface StudyEventTypeUID"));
        assertTrue(aJava.contains("public static final int SETUID_DICOMAssociationEstablishedEvent = 110;"));
        assertTrue(aJava.contains("public static final int SETUID_StudyReceivedEvent = 111;"));
        String aHeader = Files.readString(new File(aCDir, "StudyEventTypeUID.h").toPath());
        // The header writes each constant as a tab-indented enum entry ending in a comma, and
        // closes with the typedef name.
        assertTrue(aHeader.contains("\tSETUID_DICOMAssociationEstablishedEvent = 110,"));
        assertTrue(aHeader.contains("} StudyEventTypeUID;"));
    }

    @Test
    public void eachShippedEventTypeHasItsOwnId() throws Exception
    {
        Set<Integer> anIds = new HashSet<Integer>();
        for (Field aField : StudyEventTypeUID.class.getFields())
        {
            // getFields returns the public fields, and interface constants are public static, so
            // getInt(null) reads each one; Set.add returns false on a repeated value, and the
            // field name becomes the failure message.
            assertTrue(aField.getName(), anIds.add(aField.getInt(null)));
        }
    }

    @Test
    public void wrongArgumentCountPrintsUsageAndExits1() throws Exception
    {
        // Running in a child process is what exposes the exit code and printed output; one
        // argument instead of the required three selects the usage path.
        JavaRun aRun = JavaRun.run("com.torvodor.event.StudyEventInterfaceGenerator", "only-one");
        assertEquals(1, aRun.exitCode);
        assertTrue(aRun.out.contains("StudyEventDefinitionFile JavaTargetDir CTargetDir"));
    }
}

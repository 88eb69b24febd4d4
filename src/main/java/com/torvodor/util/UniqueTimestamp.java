/*
 * Returns strictly increasing values across threads: epoch seconds shifted left 16 bits, plus one
 * for each repeat call within a second.
 */
package com.torvodor.util;

public class UniqueTimestamp {

    private static long lastTime = Long.MIN_VALUE;

    public static synchronized long getTimestamp() {
        long timeNow = ( System.currentTimeMillis( ) / 1000 ) << 16;
        // This branch is also taken if the clock steps back.
        if ( timeNow <= UniqueTimestamp.lastTime )
        {
            UniqueTimestamp.lastTime += 1;
        }
        else
        {
            UniqueTimestamp.lastTime = timeNow;
        }
        return UniqueTimestamp.lastTime;
    }

}

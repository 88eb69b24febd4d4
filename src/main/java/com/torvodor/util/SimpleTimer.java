/*
 * Measures time elapsed since construction or the latest reset using System.nanoTime, and turns
 * nanosecond or second counts into short readable strings in a unit chosen by size.
 */
package com.torvodor.util;

public class SimpleTimer {
	/**
	 * Set at construction, so a new timer is already running without a call to reset.
	 */
	private long startTime = System.nanoTime();

	public void reset() {
		this.startTime = System.nanoTime();
	}
	public long getElapsedNanos() {
		// A negative difference is recomputed by the branch below before being returned.
		long duration = System.nanoTime() - this.startTime;
		if(duration < 0) {
			duration = System.nanoTime() - Long.MIN_VALUE + (Long.MAX_VALUE - this.startTime);
		}
		return duration;
	}
	public long getElapsedSeconds() {
		// Integer division truncates, so 1.9 seconds elapsed reports 1.
		return this.getElapsedNanos() / (1000*1000*1000);
	}
	public long getElapsedMillis() {
		return this.getElapsedNanos() / (1000*1000);
	}
	public static String formatSeconds(long seconds) {
		return formatNanos(seconds * 1000*1000*1000);
	}
	/**
	 * The first unit whose bound exceeds the value is used, and %.0f rounds, so 1,500,000 ns
	 * prints as "2 ms".
	 */
	public static String formatNanos(long nanos) {
		if(nanos < 1000) {
			return String.valueOf(nanos) + " ns";
		} // nanos >= 1000 -> us
		else if(nanos < 1000*1000) {
			return String.format("%1$.0f us", ((double)nanos) / 1e3);
		} // nanos >= 1000*1000 -> ms
		else if(nanos < 1000 * 1000 * 1000) {
			return String.format("%1$.0f ms", ((double)nanos) / 1e6);
		} // nanos >= 1000*1000*1000 -> s
		else if(nanos < (long)60 * (long)1000*1000*1000) {
			return String.format("%1$.0f s", ((double)nanos) / 1e9);
		} // one minute or more -> hours, minutes and seconds
		else {
			// For 3,725 seconds this gives h=1, m=2 and s=5, printed as "1h2m5s".
			int s = (int)(nanos / (1000*1000*1000)) % 60;  // seconds
			int m = (int)(nanos / ((long)60*1000*1000*1000)) % 60;  // minutes
			int h = (int)(nanos / ((long)60*60*1000*1000*1000));  // hours
			if(h == 0) {
				return String.valueOf(m) + "m" + s + "s";
			}
			else {
				return String.valueOf(h) + "h" + m + "m" + s + "s";
			}
		}
	}
}

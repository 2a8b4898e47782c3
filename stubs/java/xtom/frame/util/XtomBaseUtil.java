/*
 * Stand-in for xtom.frame.util.XtomBaseUtil of the xtom framework: the unique file name helper.
 */
package xtom.frame.util;

import java.util.concurrent.atomic.AtomicInteger;

public class XtomBaseUtil {

	private static final AtomicInteger sequence = new AtomicInteger();

	/** A name, without extension, that no earlier call in this process returned. */
	public static String getFileName() {
		return System.currentTimeMillis() + "_" + sequence.incrementAndGet();
	}
}

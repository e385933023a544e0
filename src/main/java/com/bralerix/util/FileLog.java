package com.bralerix.util;

/**
 * The "save log" switch of the tools screen: while it is on, every log tag is written out.
 */
public class FileLog {

    public static volatile boolean enabled = false;
}

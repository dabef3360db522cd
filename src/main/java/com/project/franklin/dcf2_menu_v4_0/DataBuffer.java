/*
 * Process-wide byte buffers held in static fields: a fixed 64-byte array returned by reference for
 * callers to fill in place, and a dynamic array that is null until allocateDynamicBuffer creates
 * it.
 */
package com.project.franklin.dcf2_menu_v4_0;

public class DataBuffer
{
    private static byte[] buffer = new byte[64];
    private static int  status = 0;
    private static byte[] dynamicBuffer = null;

    static byte[] getBuffer()
    {
        return buffer;
    }

    static void setStatus(int value) {
        status = value;
    }

    /**
     * Each call replaces the previous array with a new zero-filled one of the given length.
     */
    public static void allocateDynamicBuffer(int value) {
        dynamicBuffer = new byte[value];
    }

    public static byte[] getDynamicBuffer() {
        return dynamicBuffer;
    }

}

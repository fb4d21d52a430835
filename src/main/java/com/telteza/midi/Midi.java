/*
 * Holds no state; each method forwards its arguments to a static native function and returns that
 * int result unchanged, so any handle, status or error code comes from the native side.
 */
package com.telteza.midi;

/**
 * Class to access midi port.
 */
public final class Midi {

    // constructor
    public Midi()
	{
	}

    public int open(String host, String port)
    {
        return midi_native_open(host, port);
    }
    
    /**
     * No argument is checked or converted here; every value goes straight to the native call.
     */
    public int play(int fd, int time, int type, int channel, int data1, int data2)
    {
        return midi_native_play(fd, time, type, channel, data1, data2);
    }
    
    public int close(int fd)
    {
        return midi_native_close(fd);
    }    
    
    public int playFile(String filename)
    {
        return midi_native_playfile(filename);
    }
    
    public int test()
    {
        return midi_native_test();
    }
    
    // native methods
    private static native int midi_native_open(String host, String port);
    private static native int midi_native_play(int fd, int time, int type, int channel, int data1, int data2);
    private static native int midi_native_playfile(String filename);
    private static native int midi_native_close(int fd);
    private static native int midi_native_test();
}

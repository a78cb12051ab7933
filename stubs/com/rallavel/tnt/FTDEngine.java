/*
 * Loads libftd on first use; every method is native.
 */
package com.rallavel.tnt;

/**
 * Stand-in: the player's and the tests' handle on the engine stand-in stubs/ftd.c (libftd): pick
 * the store, choose a product, ask for a song or its stop, read what the engine was told.
 */
public class FTDEngine
{
    static {
        System.loadLibrary( "ftd" );
    }

    /** Forgets everything the engine was told or asked. */
    public static native void reset();
    public static native void amazon( boolean amazonStore );
    /** The next getProductIdToPurchase hands this product out once. */
    public static native void choose( String productId, double price );
    public static native void song( String name, float volume );
    public static native void stopSong();
    /** What the engine was told, a line a call. */
    public static native String told();
    public static native int steps();
}

/*
 * A run, not an assertion: it sets up the engine from system properties, starts the activity, runs
 * three frames and prints the store, the view, the music state, the engine record and the events.
 */
package com.rallavel.tnt;

import static org.robolectric.Shadows.shadowOf;

import example.events.EventsServer;

import org.junit.Test;

/** The start: -Dgold opens the Gold edition, -Damazon makes it the Amazon store build. */
public class Launch extends Host
{
    @Test public void launch() throws Exception {
        FTDEngine.amazon( Boolean.getBoolean( "amazon" ) );
        FTDEngine.song( "theme.wav", 0.8f );
        FTDEngine.choose( "gems_100", 0.99 );
        FTDActivity activity = open( Boolean.getBoolean( "gold" ) ).get();
        // The frames start the song and ask for the chosen product; idling then delivers the
        // posted answers, including Amazon's user id.
        frames( activity, 3 );
        System.out.println( "Started " + activity.getClass().getSimpleName() + " for "
            + ( activity.isAmazonApp ? "Amazon, user " + activity.getCurrentUser() : "Google Play" )
            + ", showing " + shadowOf( activity ).getContentView().getClass().getSimpleName() );
        System.out.println( "Music playing: " + FTDActivity.mp.isPlaying() );
        System.out.println( "The engine was told (" + FTDEngine.steps() + " frames stepped):\n" + FTDEngine.told()
            + "Events sent:\n" + String.join( "\n", EventsServer.received() ) );
    }
}

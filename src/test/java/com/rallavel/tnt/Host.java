/*
 * Base class for every test here: before each test it resets the state that outlives a test, which
 * is the engine's record, the static song player, the billing and Amazon answers and the received
 * events. Its helpers open the activity, call the GL callbacks by hand and count engine lines.
 */
package com.rallavel.tnt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.taco.iap.play.BillingService;

import example.events.EventsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host's part that Robolectric leaves out, for the start and the tests. */
@RunWith( RobolectricTestRunner.class )
public abstract class Host
{
    @Before public void setUpHost() {
        EventsServer.install();
        EventsServer.clear();
        // AsyncTask work runs inline on the calling thread, so it is finished before the call that
        // started it returns.
        ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
        // Every media source gets default info, so MediaPlayer can prepare an asset under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo() );
        // A fixed ANDROID_ID gives the same SHA-1 user hash on every run.
        Settings.Secure.putString( RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c" );
        FTDEngine.reset();
        FTDActivity.mp = null;
        BillingService.answer = 1;
        PurchasingManager.paid = false;
    }

    /** Opens the launcher's activity as the launcher would, or the Gold edition. */
    @SuppressWarnings( "unchecked" )
    protected static ActivityController<FTDActivity> open( boolean gold ) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        if ( gold ) {
            intent.setClass( context, FTDActivityGold.class );
        }
        Class<?> activity = Class.forName( intent.getComponent().getClassName() );
        // setup runs create, start, postCreate, resume and visible, as a real launch would.
        return Robolectric.buildActivity( (Class<FTDActivity>) activity, intent ).setup();
    }

    /** The GL surface that never comes here: its size, then frames, then the main thread's work. */
    protected static void frames( FTDActivity activity, int count ) {
        activity.mView.onSurfaceCreated( null, null );
        // 480x800 is the size every test's engine is inited with.
        activity.mView.onSurfaceChanged( null, 480, 800 );
        for ( int i = 0; i < count; i++ ) {
            activity.mView.onDrawFrame( null );
        }
        // Idling runs what the frames posted with runOnUiThread, such as playSong or purchase.
        shadowOf( Looper.getMainLooper() ).idle();
    }

    /** How often the engine was told this line. */
    protected static int told( String line ) {
        // split with limit -1 keeps trailing empty parts, so n matches give n + 1 parts;
        // "a\nb\na\n" split on "a\n" gives "", "b\n", "", which is 3 parts, so a count of 2.
        return FTDEngine.told().split( line + "\n", -1 ).length - 1;
    }
}

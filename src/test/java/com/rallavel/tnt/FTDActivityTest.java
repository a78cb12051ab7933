/*
 * Drives FTDActivity through Robolectric with Host's helpers and checks the lines the native
 * engine recorded, counted by told. It covers launch, GL setup and frames, touches, the back key,
 * music, and the pause, unlock and resume cycle. Each test starts from the state that Host's
 * setUpHost resets.
 */
package com.rallavel.tnt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import example.events.EventsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class FTDActivityTest extends Host
{
    @Test public void launcherStartsTheGame() throws Exception {
        FTDActivity activity = open( false ).get();
        assertEquals( FTDActivity.class, activity.getClass() );
        assertTrue( shadowOf( activity ).getContentView() instanceof FTDView );
        // Start-up logs from both the ad banner and the start-up hook show that both were called.
        assertFalse( ShadowLog.getLogsForTag( "banner_2" ).isEmpty() );
        assertFalse( ShadowLog.getLogsForTag( "MainActivity" ).isEmpty() );
        assertEquals( 2, told( "setPurchasingEnabled 1" ) );
        // The one event is the first-start install.
        assertEquals( 1, EventsServer.received().size() );
    }

    @Test public void goldEditionStarts() throws Exception {
        FTDActivity activity = open( true ).get();
        assertEquals( FTDActivityGold.class, activity.getClass() );
        assertTrue( shadowOf( activity ).getContentView() instanceof FTDView );
    }

    /**
     * fr-hdpi gives density 1.5 and language fr, and both appear in the init line below.
     */
    @Config( qualifiers = "fr-hdpi" )
    @Test public void firstSurfaceInitsTheEngineAndFramesStep() throws Exception {
        ActivityController<FTDActivity> controller = open( false );
        frames( controller.get(), 2 );
        // frames calls onSurfaceChanged every time, yet init is told once because engineInited
        // stays true across pause and resume; the steps add up to 2 + 1 = 3.
        controller.pause().resume();
        frames( controller.get(), 1 );
        assertEquals( 3, FTDEngine.steps() );
        assertEquals( 1, told( "init Towers 'n Trolls com.rallavel.tnt 480 800 1.5 fr" ) );
    }

    @Test public void touchesReachTheEngineWithTheirPointers() throws Exception {
        FTDView view = open( false ).get().mView;
        view.onTouchEvent( touch( MotionEvent.ACTION_DOWN, 10, 20 ) );
        // The pointer index 1 is shifted into the action, so FTDView reports only the second
        // pointer: id 1 at 30,40.
        view.onTouchEvent( touch( MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 20, 30, 40 ) );
        view.onTouchEvent( touch( MotionEvent.ACTION_MOVE, 11, 21, 31, 41 ) );
        view.onTouchEvent( touch( MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 11, 21, 31, 41 ) );
        view.onTouchEvent( touch( MotionEvent.ACTION_UP, 12, 22 ) );
        // CANCEL reports every pointer in the event, so both ids get touchCancelled.
        view.onTouchEvent( touch( MotionEvent.ACTION_CANCEL, 5, 6, 7, 8 ) );
        // endsWith, because the start-up lines such as init come before the touches.
        assertTrue( FTDEngine.told().endsWith( "touchBegan 0 10 20\ntouchBegan 1 30 40\ntouchMoved 0 11 21\n"
            + "touchMoved 1 31 41\ntouchEnded 1 31 41\ntouchEnded 0 12 22\ntouchCancelled 0 5 6\ntouchCancelled 1 7 8\n" ) );
    }

    private static MotionEvent touch( int action, float... xy ) {
        int[] ids = { 0, 1 };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        // xy holds x,y pairs, so its length / 2 is the pointer count; two values make a
        // one-pointer event with id 0.
        for ( int i = 0; i < xy.length / 2; i++ ) {
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the pointers come metaState 0, x and y precision 1, then device id, edge flags,
        // source and flags, all 0.
        return MotionEvent.obtain( 0, 0, action, xy.length / 2, ids, coords, 0, 1, 1, 0, 0, 0, 0 );
    }

    @Test public void releasedBackKeyReachesTheEngineOnce() throws Exception {
        FTDActivity activity = open( false ).get();
        activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
        // Pressing alone tells the engine nothing; only the release does, once.
        assertEquals( 0, told( "backButtonPressed" ) );
        activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
        assertEquals( 1, told( "backButtonPressed" ) );
    }

    @Test public void songPlaysLoopingAtTheEngineVolumeUntilStopped() throws Exception {
        FTDActivity activity = open( false ).get();
        MediaPlayer first = song( activity );
        MediaPlayer song = song( activity );
        // A second song releases the first player, which Robolectric reports as END.
        assertEquals( ShadowMediaPlayer.State.END, shadowOf( first ).getState() );
        assertTrue( song.isPlaying() );
        assertTrue( song.isLooping() );
        // The 0.5 set through FTDEngine.song reaches the player by way of getSongVolume.
        assertEquals( 0.5f, shadowOf( song ).getLeftVolume(), 0 );
        FTDEngine.stopSong();
        // The stop is acted on only at the next frame, and its UI-thread work runs when frames
        // idles the main looper.
        frames( activity, 1 );
        assertNull( FTDActivity.mp );
        assertEquals( ShadowMediaPlayer.State.END, shadowOf( song ).getState() );
    }

    private static MediaPlayer song( FTDActivity activity ) {
        FTDEngine.song( "theme.wav", 0.5f );
        // One frame with a song queued runs playSong, so mp is the new player afterwards.
        frames( activity, 1 );
        return FTDActivity.mp;
    }

    @Test public void pauseMutesUnlockRestartsResumeRestoresTheVolumeButNotBehindTheLock() throws Exception {
        ActivityController<FTDActivity> controller = open( false );
        MediaPlayer song = song( controller.get() );
        FTDView view = controller.get().mView;
        Application application = RuntimeEnvironment.getApplication();
        Intent unlock = new Intent( Intent.ACTION_USER_PRESENT );
        controller.pause();
        assertFalse( song.isPlaying() );
        assertEquals( 0, shadowOf( song ).getLeftVolume(), 0 );
        assertEquals( 1, told( "turnOnPauseMenu" ) );
        assertTrue( shadowOf( application ).hasReceiverForIntent( unlock ) );
        // The broadcast is delivered only when the main looper idles; it restarts the song, and
        // the receiver then unregisters itself.
        application.sendBroadcast( unlock );
        shadowOf( Looper.getMainLooper() ).idle();
        assertTrue( song.isPlaying() );
        assertFalse( shadowOf( application ).hasReceiverForIntent( unlock ) );
        controller.resume();
        // Resume restores the engine's volume and brings a new FTDView, whose GL context the
        // engine is told to restore.
        assertEquals( 0.5f, shadowOf( song ).getLeftVolume(), 0 );
        assertNotSame( view, controller.get().mView );
        assertEquals( 2, told( "restoreGLContext" ) );
        controller.pause();
        // With the keyguard in restricted input mode the screen is still locked, so resume leaves
        // the song stopped.
        shadowOf( (KeyguardManager) controller.get().getSystemService( Context.KEYGUARD_SERVICE ) ).setinRestrictedInputMode( true );
        controller.resume();
        assertFalse( song.isPlaying() );
    }
}

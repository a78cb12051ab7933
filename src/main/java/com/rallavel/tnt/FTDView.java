/*
 * Runs the engine on the GL thread: each frame steps it, then polls it for a song to stop or start
 * and a product to buy, and hands that work to the UI thread. Touches arrive on the UI thread and
 * go to the engine one pointer at a time. The one MediaPlayer lives in FTDActivity.mp, which
 * playSong replaces and stopSong releases. A purchase goes to Amazon, with its request id mapped
 * to the product in requestIds, or else to the Play billing service.
 */
package com.rallavel.tnt;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL surface: the engine draws a step each frame, gets the touches, and is polled each
 * frame for the music and the purchase it asks of Java.
 */
public class FTDView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    FTDActivity activity;

    public FTDView( Context context, FTDActivity activity ) {
        super( context );
        this.activity = activity;
        // The view is its own renderer, so the surface and frame callbacks below run on the GL
        // thread that GLSurfaceView starts.
        setRenderer( this );
    }

    @Override public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
    }

    @Override public void onSurfaceChanged( GL10 gl, int width, int height ) {
        // Only the activity's first surface inits the engine; a later one is restored in onResume.
        if ( !activity.engineInited ) {
            activity.engineInited = true;
            // The density and the language come from the device; an fr-hdpi device with a 480x800
            // surface tells the engine "init ... 480 800 1.5 fr".
            FTDLib.init( activity, FTDActivity.gameName, activity.getPackageName(), width, height,
                getResources().getDisplayMetrics().density, Locale.getDefault().getLanguage() );
        }
    }

    @Override public void onDrawFrame( GL10 gl ) {
        FTDLib.step();
        
        // Stop is checked before a new song, so if both come in one frame the UI thread runs
        // stopSong and then playSong, in that order.
        if ( FTDLib.stopPlayingSong() ) {
            activity.runOnUiThread( FTDView::stopSong );
        }
        if ( FTDLib.playNewSong() ) {
            // The name is read here on the GL thread, because the lambda runs later on the UI
            // thread.
            String song = FTDLib.getNewSong();
            activity.runOnUiThread( () -> playSong( song ) );
        }
        
        // null means no purchase was asked for in this frame.
        String productId = FTDLib.getProductIdToPurchase();
        if ( productId != null ) {
            activity.runOnUiThread( () -> purchase( productId ) );
        }
    }

    @Override public boolean onTouchEvent( MotionEvent event ) {
        int action = event.getActionMasked();
        // MOVE and CANCEL concern every pointer still down, so each one is reported; the other
        // actions name a single pointer by the action index.
        if ( action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL ) {
            for ( int i = 0; i < event.getPointerCount(); i++ ) {
                touch( action, event, i );
            }
        } else {
            touch( action, event, event.getActionIndex() );
        }
        // Always true, so the view keeps getting the rest of a gesture after its DOWN.
        return true;
    }

    private void touch( int action, MotionEvent event, int index ) {
        // The engine gets the pointer id, not the index, because an id stays with its finger while
        // indices shift as other fingers lift.
        int id = event.getPointerId( index );
        float x = event.getX( index ), y = event.getY( index );
        switch ( action ) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                FTDLib.touchBegan( id, x, y );
                break;
            case MotionEvent.ACTION_MOVE:
                FTDLib.touchMoved( id, x, y );
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                FTDLib.touchEnded( id, x, y );
                break;
            case MotionEvent.ACTION_CANCEL:
                FTDLib.touchCancelled( id, x, y );
                break;
        }
    }

    private void playSong( String song ) {
        stopSong();
        // Closing the descriptor here is allowed, since setDataSource is done with it once the
        // call returns.
        try ( AssetFileDescriptor file = activity.getAssets().openFd( song ) ) {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource( file.getFileDescriptor(), file.getStartOffset(), file.getLength() );
            player.setLooping( true );
            float volume = FTDLib.getSongVolume();
            player.setVolume( volume, volume );
            player.prepare();
            player.start();
            // mp is set only after start succeeds, so a song that fails leaves it null after the
            // stopSong above.
            FTDActivity.mp = player;
        } catch( Exception e ) {
            Log.e( activity.TAG, "Playing " + song + ": " + e.toString() );
        }
    }

    private static void stopSong() {
        if ( FTDActivity.mp != null ) {
            FTDActivity.mp.stop();
            FTDActivity.mp.release();
            FTDActivity.mp = null;
        }
    }

    private void purchase( String productId ) {
        if ( activity.isAmazonApp ) {
            // The returned request id is recorded before its answer arrives, and
            // AmazonPurchaseObserver looks the product up by that id.
            activity.requestIds.put( PurchasingManager.initiatePurchaseRequest( productId ), productId );
        } else {
            activity.mBillingService.requestPurchase( productId );
        }
    }
}

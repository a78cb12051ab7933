package com.rallavel.tnt;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.manage.sdk.ManageSDK;
import com.taco.iap.play.BillingService;
import com.taco.iap.play.ResponseHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.lenovo.banner_2;

public class FTDActivity extends Activity
{
    
    public String TAG = "libftdjni";
    
    //a variable to make sure activityInit only executes once
    public boolean activityInited = false;
    
    //set once the engine has been given its first surface
    public boolean engineInited = false;
    
    public FTDView mView;
	public BillingService mBillingService;
	public Map<String, String> requestIds; 
	public static MediaPlayer mp;
	/**
	 * Static, so the receiver and the unlock time outlive any single activity instance.
	 */
	public static BroadcastReceiver wakeupReceiver = null;
	public static Date unlockDate = null;
	public ManageSDK manage = null;
	public boolean isAmazonApp;
	public boolean isTapJoyEnabled;
	public String currentUser;

    int timesResumed = 0;
    
    static final String gameName = "Towers 'n Trolls";
    static final String gameID = "YOUR_GAME_ID";
    static final String gameSecret = "YOUR_GAME_SECRET";
    static final String gameKey = "YOUR_GAME_KEY";
    
    
    // Called when a key is pressed
    @Override public boolean dispatchKeyEvent( KeyEvent event ) {
        // Acting only on key release gives one call per press, not one on key-down and more on
        // auto-repeat.
        if ( event.getAction() == KeyEvent.ACTION_UP ) {
            switch( event.getKeyCode() ) {
                case KeyEvent.KEYCODE_BACK:
                    FTDLib.backButtonPressed();
                    break;
                    
                default:
                    break;
            }
        }
        
        // Since super is never called, no key reaches the window or onKeyDown/onKeyUp. Back is
        // handled only by native code and never triggers onBackPressed from here.
        return false;
    }
    
	
	String getCurrentUser() {
		return currentUser;
	}
    
    //overriding the back press event for android
    @Override
	public void onBackPressed(){
        super.onBackPressed();
	}
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	
    	
    	//initialize the advertisement
    	banner_2.lenovo(this);
        
        //only initialize this activity instance once
        if ( !activityInited ) {
        	// The flag is per instance, so a recreated activity starts false and runs this block
        	// again.
        	activityInited = true;
        	
	        MainActivity.onCreate(this);
	        
            super.onCreate(savedInstanceState);
            Log.e( TAG, "On Create!" );
            
            //initialize the viewing area
            mView = new FTDView( getApplication(), this );
            setContentView( mView );
            
            //is this the Amazon version?
            if (FTDLib.isAmazonApp()) {    		
        		isAmazonApp = true;
        		isTapJoyEnabled = true;
        	} else {
        		isAmazonApp = false;
        		isTapJoyEnabled = false;
        	}
            
            //log the device model
            String modelString = Build.MODEL;
            Log.e( TAG, "android.os.Build.MODEL: " + modelString );
            
            //setup billing support for android billing, otherwise start up Amazon billing
            if( !isAmazonApp ) {
                // Play builds start enabled; onInAppPurchasesSupported may later switch this off.
                FTDLib.setPurchasingEnabled(true);
                
                mBillingService = new BillingService(TAG, this, this, 1,
                	new FTDBillingResponseHandler());
            } else {
            	PurchasingManager.registerObserver(new AmazonPurchaseObserver(this));
            	FTDLib.setPurchasingEnabled(true);
            	
            	// Created only on the Amazon path, so it stays null for Play builds.
            	requestIds = new HashMap<String, String>();
            }
            
            // set up the Manage SDK and log the install
        	manage = new ManageSDK(this, "00000000000000000000000000000000");
            manage.logInstallEvent("YXvMa9CFh3V0CFyogJ-Ycw");
        }
    }
    
    
    @Override protected void onPause() {
        super.onPause();
        Log.e( TAG, "On Pause" );
        
        try {
            if ( mp != null ) {
                // Muted before pausing; onResume restores the engine's song volume.
                mp.setVolume( 0.0f, 0.0f );
                mp.pause();
            }
        } catch( Exception e ) {
            Log.e( TAG, "On Pause: " + e.toString() );
        }

        // resume the music once the user unlocks the device
        if ( wakeupReceiver == null ) {
            wakeupReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive( Context context, Intent oneIntent ) {
                    if ( oneIntent.getAction().equals( Intent.ACTION_USER_PRESENT ) ) {
                        if ( mp != null ) {
                            mp.start();
                        }

                        // Records the time of the most recent unlock.
                        unlockDate = new Date();

                        try {
                            context.unregisterReceiver( this );
                        } catch( Exception e ) {
                            Log.e( TAG, "Wake-up error unregistering receiver: " + e.toString() );
                        }
                    }
                }
        };
    }

        // Registered on the application context, until an unlock or onStop. The unregister in
        // onReceive goes through the context it was delivered on.
        this.getApplication().registerReceiver(
            wakeupReceiver,
            new IntentFilter( Intent.ACTION_USER_PRESENT )
        );
        
        // Call this right before you save the game state.
        mView.onPause();
        
        FTDLib.turnOnPauseMenu();
    }
    
    
    void setCurrentUser(String user) {
    	currentUser = user; 
    }
    
    
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e( TAG, "On Resume" );
		
		//if this is the Amazon version, get the user
		if( isAmazonApp ) {
			// Requested again on every resume, not just the first.
			PurchasingManager.initiateGetUserIdRequest();
		} 
		
        try {
            float volume = FTDLib.getSongVolume();
            
            KeyguardManager myKM = (KeyguardManager) getSystemService( Context.KEYGUARD_SERVICE );
            // Music restarts only when the screen is unlocked, otherwise the receiver restarts it.
            if( !myKM.inKeyguardRestrictedInputMode() && mp != null ) {
                // only restart the music when the screen is not locked
                mp.setVolume( volume, volume );
                mp.start();
            }
        } catch( Exception e ) {
            Log.e( TAG, "On Resume (" + timesResumed + ")" + e.toString() );
        }
        
        // New surfaceView.
        mView = new FTDView( getApplication(), this );
        setContentView( mView );
        
        // Call this right before you restore the game state.
        FTDLib.restoreGLContext();
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // out of sight, an unlock must not restart the music; onResume restarts it
        try {
            getApplication().unregisterReceiver( wakeupReceiver );
        } catch( Exception e ) {
            Log.e( TAG, "On Stop: " + e.toString() );
        }
    }

    
    //Class to handle reponses from Android market
    //purchase result codes: 0 = success, 1 = cancelled, 4 = failure
    class FTDBillingResponseHandler extends ResponseHandler {
		@Override
		public void onPurchaseSuccess( String productId) {
		    // Revenue is logged only while an order is outstanding. A native price of 0.99 is sent
		    // as "0.99".
		    if( FTDLib.outstandingOrderExists() ) {
		        HashMap <String, String> eventParams = new HashMap<String, String> ();
		        String amount = String.valueOf( FTDLib.getProductPrice( productId ) );
		        
		        eventParams.put( "_rev", amount );
		        
		        manage.logEvent( "mzDoXiZ5Ua6JYJyRjxhcNQ", eventParams );
		    }
		    
			Log.e( TAG, "\n"+"In-App Purchase success: " + productId );
			FTDLib.reportPurchaseResult( productId, 0 );
		}
	
		@Override
		public void onInAppPurchasesSupported(boolean billingSupported) {
			FTDLib.setPurchasingEnabled(billingSupported);
		}
		
		@Override
		public void onPurchaseFailure(String productId) {
			FTDLib.reportPurchaseResult(productId, 4);
		}
		
		@Override
		public void onPurchaseCancelled(String productId) {
			FTDLib.reportPurchaseResult(productId, 1);
		}
	}
}

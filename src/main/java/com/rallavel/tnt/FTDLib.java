/*
 * Declares the Java entry points into the native "ftd" library. Every method is a static native
 * whose body lives in that library. The activity calls them to forward input, lifecycle events and
 * purchase results, and to read back engine state. The static block loads the library before any
 * of these methods can run.
 */
package com.rallavel.tnt;

/**
 <p>All java-to-cpp calls must be contained herein.</p>
 */
public class FTDLib
{
    static {
        // If loading fails, class initialization fails and each later call here throws instead of
        // reaching native code.
        System.loadLibrary( "ftd" );
    }
    
    public static native void init( Object obj, String product, String packageName, int viewWidth, int viewHeight, float contentScaleFactor, String userLanguage );
    public static native void resultsAreReady();
    public static native void step();
    public static native void hasAchievement(int index);
    public static native void clearAchievements();

    public static native void touchBegan( int pointerId, float x, float y );
    public static native void touchCancelled( int pointerId, float x, float y );
    public static native void touchEnded( int pointerId, float x, float y );
    public static native void touchMoved( int pointerId, float x, float y );

    public static native void addLeaderboardResult( String name, String matchId, int value, boolean larger );
    public static native boolean shouldGetLeaderboardResults();
    public static native boolean shouldGetLeaderboardFriendResults();
    
    
    public static native boolean shouldShowOfferWall();

    /**
     * FTDActivity calls this last in onResume, after building a fresh FTDView.
     */
    public static native void restoreGLContext();

    public static native boolean isGoldApp();
    
    /**
     * Read once in FTDActivity.onCreate to choose Amazon purchasing over Play billing.
     */
    public static native boolean isAmazonApp();

    public static native int makeFlurryEventCopy();
    public static native void popFlurryEvent();
    public static native int getFlurryEventNumValues();
    public static native String getFlurryEventName();
    public static native String getFlurryEventKey( int i );
    public static native String getFlurryEventValue( int i );

    public static native boolean playNewSong();
    public static native boolean stopPlayingSong();
    public static native String getNewSong();

    public static native void setDeviceStrings( String oneModel, String oneDensity, String oneDrawableVersion );
    public static native String getLaunchURL();
    
    /**
     * FTDActivity restarts the music at this volume on resume.
     */
    public static native float getSongVolume();
    
    /**
     * FTDActivity's billing handler passes 0 for success, 1 for cancelled and 4 for failure.
     */
    public static native void reportPurchaseResult( String productId, int state );
    public static native void setPurchasingEnabled( boolean enabled );
    
    public static native boolean shouldRestorePurchases();
    /**
     * When this is true on a Play purchase, FTDActivity logs a revenue event using
     * getProductPrice.
     */
    public static native boolean outstandingOrderExists();
    public static native double getProductPrice( String oneProductId );
    public static native String getProductIdToPurchase();
	public static native void reportMarketException(String stackTrace);
	public static native void addGems(int numOfGems);
	public static native void setApkDownloadPct(float pctDownloaded);
	/**
	 * Sent only on key-up of Back; FTDActivity.dispatchKeyEvent still returns false.
	 */
	public static native void backButtonPressed();
	public static native void turnOnPauseMenu();
	public static native boolean shouldExitGame();
}

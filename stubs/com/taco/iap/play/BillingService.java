/*
 * Never reaches Google Play: it posts billing as supported, then each purchase's answer-chosen
 * result, to the main thread.
 */
package com.taco.iap.play;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Play billing library: it answers later on the main thread, billing
 * supported, and every purchase unpaid (cancelled). Only a test sets {@link #answer} otherwise.
 */
public class BillingService
{
    /** The purchase answer: 0 paid, 1 cancelled, 4 failed. */
    public static int answer = 1;

    private final ResponseHandler handler;
    private final Handler mainThread = new Handler( Looper.getMainLooper() );

    public BillingService( String tag, Context context, Activity activity, int apiVersion, ResponseHandler handler ) {
        this.handler = handler;
        mainThread.post( () -> handler.onInAppPurchasesSupported( true ) );
    }

    public void requestPurchase( String productId ) {
        int result = answer;
        mainThread.post( () -> {
            if ( result == 0 ) handler.onPurchaseSuccess( productId );
            else if ( result == 4 ) handler.onPurchaseFailure( productId );
            else handler.onPurchaseCancelled( productId );
        } );
    }
}

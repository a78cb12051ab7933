/*
 * Answers each request on the main thread with a fixed user id, or with the paid flag as the
 * outcome.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Amazon purchasing client: each request returns its id and is answered later on
 * the main thread, with a user id, or every purchase unpaid (failed). Only a test sets {@link #paid}.
 */
public class PurchasingManager
{
    public static boolean paid;

    private static PurchasingObserver observer;
    private static int requests;

    public static void registerObserver( PurchasingObserver purchasingObserver ) {
        observer = purchasingObserver;
    }

    public static String initiateGetUserIdRequest() {
        String requestId = "request-" + ++requests;
        answer( () -> observer.onGetUserIdResponse( requestId, "local-user" ) );
        return requestId;
    }

    public static String initiatePurchaseRequest( String productId ) {
        String requestId = "request-" + ++requests;
        boolean successful = paid;
        answer( () -> observer.onPurchaseResponse( requestId, successful ) );
        return requestId;
    }

    private static void answer( Runnable response ) {
        new Handler( Looper.getMainLooper() ).post( response );
    }
}

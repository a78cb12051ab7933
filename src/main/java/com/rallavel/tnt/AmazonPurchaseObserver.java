/*
 * Sends the Amazon client's answers back into the game, and finds the product for each purchase
 * answer through the activity's requestIds map.
 */
package com.rallavel.tnt;

import com.amazon.inapp.purchasing.PurchasingObserver;

/**
 * Answers from Amazon's purchasing client: the user id goes to the activity, a purchase result to
 * the engine for the product that its request was made for (0 success, 4 failure).
 */
public class AmazonPurchaseObserver implements PurchasingObserver
{
    FTDActivity activity;

    public AmazonPurchaseObserver( FTDActivity activity ) {
        this.activity = activity;
    }

    @Override public void onGetUserIdResponse( String requestId, String userId ) {
        activity.setCurrentUser( userId );
    }

    @Override public void onPurchaseResponse( String requestId, boolean successful ) {
        // remove, not get, so an answer for an unknown or already answered request id gives null
        // and tells the engine nothing.
        String productId = activity.requestIds.remove( requestId );
        if ( productId != null ) {
            FTDLib.reportPurchaseResult( productId, successful ? 0 : 4 );
        }
    }
}

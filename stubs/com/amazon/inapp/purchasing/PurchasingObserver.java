/*
 * Callbacks through which PurchasingManager answers requests.
 */
package com.amazon.inapp.purchasing;

/** Stand-in for the Amazon purchasing client's answer callbacks (see PurchasingManager). */
public interface PurchasingObserver
{
    void onGetUserIdResponse( String requestId, String userId );
    void onPurchaseResponse( String requestId, boolean successful );
}

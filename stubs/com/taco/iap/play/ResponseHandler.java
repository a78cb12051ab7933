/*
 * The callbacks that BillingService posts to the main thread.
 */
package com.taco.iap.play;

/** Stand-in for the Google Play billing library's answer callbacks (see BillingService). */
public abstract class ResponseHandler
{
    public abstract void onInAppPurchasesSupported( boolean billingSupported );
    public abstract void onPurchaseSuccess( String productId );
    public abstract void onPurchaseCancelled( String productId );
    public abstract void onPurchaseFailure( String productId );
}

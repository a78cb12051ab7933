/*
 * Follows a purchase from the engine's choice through FTDView.purchase to Play's BillingService or
 * Amazon's PurchasingManager, then back to the engine as reportPurchaseResult codes: 0 paid, 1
 * cancelled, 4 failed. Revenue events are checked at the events server.
 */
package com.rallavel.tnt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.taco.iap.play.BillingService;
import com.taco.iap.play.ResponseHandler;

import example.events.EventsServer;

import java.util.List;

import org.junit.Test;

public class PurchaseTest extends Host
{
    private static void buy() throws Exception {
        FTDActivity activity = open( false ).get();
        // Clearing after open drops the install event, so only purchase events remain.
        EventsServer.clear();
        FTDEngine.choose( "gems", 0.99 );
        frames( activity, 1 );
    }

    @Test public void playPurchaseComesBackCancelled() throws Exception {
        buy();
        // The default answer 1 cancels the purchase, and a cancelled purchase logs nothing.
        assertEquals( 1, told( "reportPurchaseResult gems 1" ) );
        assertTrue( EventsServer.received().isEmpty() );
    }

    @Test public void paidPlayPurchaseLogsRevenueForTheOutstandingOrder() throws Exception {
        BillingService.answer = 0;
        buy();
        assertEquals( 1, told( "reportPurchaseResult gems 0" ) );
        List<String> events = EventsServer.received();
        assertEquals( 1, events.size() );
        assertTrue( events.get( 0 ).startsWith( "https://t.events.example/mzDoXiZ5Ua6JYJyRjxhcNQ?_uh=" ) );
        // The revenue is the price given to choose, 0.99.
        assertTrue( events.get( 0 ).contains( "&_rev=0.99&" ) );
    }

    @Test public void playAnswersReachTheEngine() throws Exception {
        FTDActivity activity = open( false ).get();
        EventsServer.clear();
        // The handler is called directly, without BillingService, to check each mapping: success
        // gives 0, failure 4, and unsupported billing disables purchasing.
        ResponseHandler handler = activity.new FTDBillingResponseHandler();
        handler.onPurchaseSuccess( "gems" );
        handler.onPurchaseFailure( "gems" );
        handler.onInAppPurchasesSupported( false );
        assertTrue( EventsServer.received().isEmpty() );
        assertTrue( FTDEngine.told().endsWith( "reportPurchaseResult gems 0\nreportPurchaseResult gems 4\nsetPurchasingEnabled 0\n" ) );
    }

    @Test public void amazonPurchaseGoesOutWithItsRequestIdAndComesBackFailed() throws Exception {
        FTDEngine.amazon( true );
        FTDActivity activity = open( false ).get();
        assertEquals( "local-user", activity.getCurrentUser() );
        FTDEngine.choose( "gems", 0.99 );
        // Only the draw, with no idling, so the request id stays in requestIds until its posted
        // answer runs.
        activity.mView.onDrawFrame( null );
        assertEquals( List.of( "gems" ), List.copyOf( activity.requestIds.values() ) );
        shadowOf( Looper.getMainLooper() ).idle();
        // An unpaid Amazon answer is reported as 4, not 1.
        assertEquals( 1, told( "reportPurchaseResult gems 4" ) );
    }

    @Test public void paidAmazonPurchaseReportsSuccess() throws Exception {
        FTDEngine.amazon( true );
        PurchasingManager.paid = true;
        buy();
        assertEquals( 1, told( "reportPurchaseResult gems 0" ) );
    }
}

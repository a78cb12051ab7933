/*
 * Tests ManageSDK as the game's activity starts it. Events go out as https requests to the events
 * server that Host installs, and the tests compare the URLs it received. url rebuilds an expected
 * URL: the args are signed by an MD5 over them followed by the app key bytes. Install registration
 * is checked through its flag in MNG_Prefs.
 */
package com.manage.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.rallavel.tnt.Host;

import example.events.EventsServer;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ManageSDKTest extends Host
{
    private final Context context = RuntimeEnvironment.getApplication();

    private static String url( ManageSDK manage, String event, String args ) throws Exception {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write( args.getBytes( StandardCharsets.UTF_8 ) );
        // The digest input is the encoded args first, then the app key bytes.
        message.write( manage._appKeyBytes );
        return "https://t.events.example/" + event + "?" + args + "&-md5_hex="
            + String.format( "%032x", new BigInteger( 1, MessageDigest.getInstance( "MD5" ).digest( message.toByteArray() ) ) );
    }

    @Test public void eventIsSentSignedUnderTheUserHashOrTheSha1OfAndroidId() throws Exception {
        ManageSDK manage = open( false ).get().manage;
        EventsServer.clear();
        // LinkedHashMap keeps insertion order, and the expected query string depends on it: level,
        // then boss.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put( "level", "8" ); // its signature starts with a 0
        // The space and the & must be form-encoded, as + and %26, so they don't break the query.
        params.put( "boss", "Troll King & co" );
        assertTrue( manage.logEvent( "win", "user-hash", params ) );
        // With no user hash, the SHA-1 of the ANDROID_ID that Host sets is sent instead, as 40 hex
        // digits.
        manage.logEvent( "start", null );
        byte[] androidId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID ).getBytes();
        String sha1 = String.format( "%040x", new BigInteger( 1, MessageDigest.getInstance( "SHA-1" ).digest( androidId ) ) );
        assertEquals( List.of( url( manage, "win", "_uh=user-hash&level=8&boss=Troll+King+%26+co" ),
            url( manage, "start", "_uh=" + sha1 ) ), EventsServer.received() );
    }

    @Test public void installIsSentOnTheFirstStartOnly() throws Exception {
        // Two starts give one install event, because the stored flag stops the second.
        open( false );
        open( false );
        assertEquals( 1, EventsServer.received().size() );
        assertTrue( EventsServer.received().get( 0 ).startsWith( "https://t.events.example/YXvMa9CFh3V0CFyogJ-Ycw?_uh=" ) );
        assertTrue( context.getSharedPreferences( "MNG_Prefs", 0 ).getBoolean( "hasRegisteredInstall", false ) );
    }

    @Test public void withoutANetworkNothingIsSentAndTheInstallWaits() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        // With no active network, logEvent returns false and the install stays unregistered, to be
        // sent on a later start.
        shadowOf( connectivity ).setActiveNetworkInfo( null );
        ManageSDK manage = open( false ).get().manage;
        assertFalse( manage.logEvent( "win", "user-hash", null ) );
        assertTrue( EventsServer.received().isEmpty() );
        assertFalse( context.getSharedPreferences( "MNG_Prefs", 0 ).getBoolean( "hasRegisteredInstall", false ) );
    }
}

/*
 * Builds signed tracking-event URLs and sends them over HTTPS in the background. genEventUrl joins
 * a user hash and the caller's parameters into a query string, appends an MD5 of that string
 * followed by the app-key bytes, and hands the URL to logEvent. logEvent starts a LogEventTask
 * only when a network is connected or connecting. logInstallEvent wraps logEvent with a
 * shared-preferences flag so that an accepted install event is sent just once per app data.
 */
package com.manage.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ManageSDK {
    private static final String TAG = "ManageSDK";

    // Android context: Constructor Argument
    Context _context;

    // App key appended to the arguments for the MD5 event checksum: Constructor Argument
    byte[] _appKeyBytes;


    /**
     * The key is decoded once here and reused for every signature; an odd-length hex string throws
     * StringIndexOutOfBoundsException, and a null one throws NullPointerException.
     */
    public ManageSDK(Context c, String appKeyHex) {
    	_context = c;
    	_appKeyBytes = hexStringToByteArray(appKeyHex);
    }

    /* Generate EventUrl
     *
     * If signing fails, the url is returned without arguments
     */
    private String genEventUrl(String inEvent, String inUserHash,
                               HashMap<String, String> inParams) {
		String event = inEvent == null ? "" : inEvent;
		// A null event leaves the URL as the bare host path with no event segment.
		StringBuilder url = new StringBuilder("https://t.events.example/" + event);
		StringBuilder argString = new StringBuilder();
		String userHash = inUserHash;

    	// AndroidID fallback user recognition
 		if (userHash == null) {
 			// Without a caller hash, the SHA-1 of ANDROID_ID in lowercase hex becomes the user
 			// hash; if hashing throws, _uh is sent empty.
 			String androidId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
 			userHash = "";
     		try {
     			userHash = SimpleSHA1.SHA1(androidId);
     		} catch (Exception e) {
                Log.e(TAG, "Failed to SHA1 android_id: "+androidId + ". " + e.getMessage());
     		}
 		}

 		// The user hash is always the first pair, so the signature always covers it.
 		argString.append("_uh=" + userHash);   // Hard-coded (string) User Hash key name

        if (inParams != null) {
    		Iterator it = inParams.entrySet().iterator();
    		while (it.hasNext()) {
    			@SuppressWarnings("unchecked")
    			Map.Entry<String, String> pair = (Map.Entry<String, String>) it.next();
    			try {
    				if (argString.toString() != "") {
    					argString.append("&");
    				}
    				// Only values are URL-encoded; keys go in raw. HashMap order is unspecified,
    				// but the signature is computed over this same built string, so it still
    				// matches what is sent.
    				argString.append(pair.getKey() + "=" + URLEncoder.encode(pair.getValue(), "UTF-8"));
    			} catch(UnsupportedEncodingException ex) {
                    Log.e(TAG, "Failed to urlencode parameter: "+pair.getValue() + ". " + ex.getMessage());
    			}
    		}
    	}

        // MD5 sign the arguments (_uh=val&key=val&key=val) with the app key
        if (argString.toString() != "") {
			try {
				byte[] argBytes = argString.toString().getBytes("UTF-8");
				// The signed message is the UTF-8 argument bytes followed directly by the raw key
				// bytes, with no separator.
				byte[] msgBytes = new byte[argBytes.length + _appKeyBytes.length];
				System.arraycopy(argBytes, 0, msgBytes, 0, argBytes.length);
				System.arraycopy(_appKeyBytes, 0, msgBytes, argBytes.length, _appKeyBytes.length);

				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(msgBytes, 0, msgBytes.length);

				// BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits; a
				// digest starting 0x0f would otherwise yield 31 characters.
				String argSig = String.format("%032x", new BigInteger(1, md5.digest()));
				// The signature pair comes after the signed arguments and is not itself part of
				// the hashed text.
				url.append("?" + argString + "&-md5_hex=" + argSig); // inject md5 signature check hard-coded key
			} catch(Exception e) {
    			Log.e(TAG, "Failed to encrypt args: "+argString.toString() + ". " + e.getMessage());
			}
		}

        return url.toString();
    }


    // Converts arg String ("9735FBCA") to byte[] ([0x97, 0x35, 0xFB, 0xCA])
	private byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        // High digit shifted four bits plus low digit, for example "0A" gives (0 << 4) + 10 =
	        // 10.
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}


	public boolean logEvent(String event, HashMap<String, String> params) {
		return logEvent(event, null, params);
	}

	// Generate EventUrl and call it
	public boolean logEvent(String event, String userHash, HashMap<String, String> params) {
		String url = genEventUrl(event, userHash, params);

		ConnectivityManager mgr = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		boolean success = true;
		// True means only that the request was queued; the HTTP outcome never reaches the caller.
		if (info != null && info.isConnectedOrConnecting()) {
			new LogEventTask().execute(url);
		}
		else {
			success = false;
		}

		return success;
	}


	// Register one-time only install tracking
    public void logInstallEvent(String event) {
		logInstallEvent(event, null, null);
    }

	// Register one-time only install tracking, remembered in shared prefs
    public void logInstallEvent(String event, String userHash, HashMap<String, String> params) {
    	// Settings Initialization
        SharedPreferences settings = _context.getSharedPreferences("MNG_Prefs", Context.MODE_PRIVATE);
        // The flag is written only when logEvent returns true, so an offline attempt is retried on
        // the next call, and once set, later calls send nothing.
        if (!settings.getBoolean("hasRegisteredInstall", false)) {
			if (logEvent(event, userHash, params)) {
				SharedPreferences.Editor settingsEdit = settings.edit();
				settingsEdit.putBoolean("hasRegisteredInstall", true);
				settingsEdit.commit();
			}
        }
    }


    // Minimal SHA-1 helper for hashing ANDROID_ID
    private static class SimpleSHA1 {

		public static String SHA1(String text)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {

			MessageDigest md;
		    md = MessageDigest.getInstance("SHA-1");
		    md.update(text.getBytes("iso-8859-1"), 0, text.length());
		    byte[] sha1hash = md.digest();
		    return convertToHex(sha1hash);
		}

      	private static String convertToHex(byte[] data) {
		    StringBuilder buf = new StringBuilder();
		    for (int i = 0; i < data.length; i++) {
		        // The int shift sign-extends, so the mask keeps just the high nibble; byte 0xAF
		        // gives 0xA here, then 0xF below, producing "af".
		        int halfbyte = (data[i] >>> 4) & 0x0F;
		        int two_halfs = 0;
		        // The post-increment check lets the body run exactly twice, high nibble then low.
		        do {
		            if ((0 <= halfbyte) && (halfbyte <= 9))
		                buf.append((char) ('0' + halfbyte));
		            else
		                buf.append((char) ('a' + (halfbyte - 10)));
		            halfbyte = data[i] & 0x0F;
		        } while(two_halfs++ < 1);
		    }
		    return buf.toString();
      	}
	}


    private class LogEventTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {

        	// Request each event URL
        	for (String eventUrl : urls) {
        		try {
        			URL url = new URL(eventUrl);
        			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        			urlConnection.connect();
        			// Reading the input stream makes the request complete; the body is discarded,
        			// and any failure is only logged.
        			urlConnection.getInputStream().close();
        		} catch (Exception e) {
                    Log.e(TAG, "Failed to connect to eventURL: "+eventUrl + ". " + e.getMessage());
        		}
        	}

        	return null;
        }
    }
}

/*
 * Logs under the MainActivity tag, which FTDActivityTest checks.
 */
package com.rallavel.tnt;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the start-up hook that FTDActivity.onCreate calls, which the project does not hold: it only logs the call. */
public class MainActivity
{
    public static void onCreate( Activity activity ) {
        Log.i( "MainActivity", "start-up hook run for " + activity.getClass().getSimpleName() );
    }
}

/*
 * Logs under the banner_2 tag, which FTDActivityTest checks.
 */
package ru.lenovo;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the ad banner library, which the project does not hold: it only logs the call. */
public class banner_2
{
    public static void lenovo( Activity activity ) {
        Log.i( "banner_2", "ad banner asked for by " + activity.getClass().getSimpleName() );
    }
}

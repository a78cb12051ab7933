package com.rallavel.tnt;

import android.os.Bundle;

/**
 * Same behaviour as FTDActivity under a separate activity class.
 */
public class FTDActivityGold extends FTDActivity
{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
    }
}

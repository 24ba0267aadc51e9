/*
 * Shows one centred line of text saying the storage is unavailable. The view is built in code, so
 * no layout file is used.
 */
package com.seltavik.ed.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.seltavik.ed.historic.landmarks.R;

/**
 * Tells the user that the storage the app keeps its content on is not available.
 */
public class CheckSDCard extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        // Padding is in pixels, 32 on each side, so it covers less of the screen on denser
        // displays.
        message.setPadding(32, 32, 32, 32);
        message.setText(R.string.sdcard_not_available);
        setContentView(message);
    }
}

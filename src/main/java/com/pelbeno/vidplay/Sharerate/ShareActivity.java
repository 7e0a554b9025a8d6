/*
 * Builds a plain-text send intent that carries the app's store link and passes it to the system
 * chooser, then finishes at once so this screen never stays open.
 */
package com.pelbeno.vidplay.Sharerate;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbeno.vidplay.R;

/**
 * Shares the app's store link through the chooser, then closes.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "My First App " + getResources().getString(R.string.app_name) + " Download Now:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share to"));
        // The chooser has already been started, so finishing here only closes this screen, which
        // has no layout.
        finish();
    }
}

/*
 * Plays the finished video in a loop and offers to share it with a set app or any app. The path
 * arrives in the videoPath extra, as VideoCreatorActivity sends it, and is used both for playback
 * and to build the shared content URI. A Facebook interstitial is requested on open and shown once
 * it loads. Playback pauses in onStop.
 */
package com.pelbeno.vidplay.VidPlay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;

public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    private String videoPath;
    private VideoView videoView;
    private LinearLayout llWhatsapp, llInstagram, llFacebook, llOther;
    /**
     * Reused across share clicks; each click replaces it with a new send intent.
     */
    private Intent intent;
    /**
     * A field rather than a local so that onDestroy can reach it.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        activity = this;

        Methods.toolbar(activity, getResources().getString(R.string.videoPlayer));

        // The screen must be started with the videoPath extra; that file is both played and
        // shared.
        videoPath = getIntent().getExtras().getString("videoPath");

        // Requested before the views are set up; its listener shows the ad whenever it finishes
        // loading.
        facebookInterstitialads();

        videoView = findViewById(R.id.videoView);
        llWhatsapp = findViewById(R.id.llWhatsapp);
        llInstagram = findViewById(R.id.llInstagram);
        llFacebook = findViewById(R.id.llFacebook);
        llOther = findViewById(R.id.llOther);

        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setRepeatMode(1);
        // Playback starts only once the video is prepared.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });

        llWhatsapp.setOnClickListener(this);
        llInstagram.setOnClickListener(this);
        llFacebook.setOnClickListener(this);
        llOther.setOnClickListener(this);
    }

    /**
     * Loads the interstitial and shows it from onAdLoaded; errors are ignored, so a failed load
     * shows nothing.
     */
    private void facebookInterstitialads() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebookInterstitialAd));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }


            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }

    @Override
    public void onClick(View view) {
        // Each app button restricts the send intent to one package. If that app is missing,
        // startActivity throws ActivityNotFoundException and a toast is shown instead. The video
        // goes as a content URI from the app's FileProvider, with read permission, as other apps
        // get no file:// URI.
        switch (view.getId()) {
            case R.id.llWhatsapp:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.setPackage("com.whatsapp");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match the FileProvider declared for the app, and the file
                // must lie under one of its shared paths, or getUriForFile throws
                // IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath)));
                // The share text carries the app name and a store link built from the package
                // name.
                intent.putExtra(Intent.EXTRA_TEXT, "My First App " + getResources().getString(R.string.app_name) + " Download Now:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Whatsapp not installed.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.llInstagram:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.setPackage("com.instagram.android");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath)));
                intent.putExtra(Intent.EXTRA_TEXT, "My First App " + getResources().getString(R.string.app_name) + " Download Now:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Instagram not installed.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.llFacebook:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.setPackage("com.facebook.katana");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath)));
                intent.putExtra(Intent.EXTRA_TEXT, "My First App " + getResources().getString(R.string.app_name) + " Download Now:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Facebook not installed.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.llOther:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath)));
                intent.putExtra(Intent.EXTRA_TEXT, "My First App " + getResources().getString(R.string.app_name) + " Download Now:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent, "Share to"));
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pauses only when playing, so the video holds its place while the screen is hidden.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The interstitial goes with the screen, so a late load shows nothing over it.
        interstitialAd.destroy();
        super.onDestroy();
    }
}

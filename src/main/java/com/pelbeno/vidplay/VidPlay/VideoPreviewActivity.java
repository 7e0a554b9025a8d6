/*
 * Previews a theme video from its URL. On Create Video, it makes sure the theme's WebM file is on
 * the device before going on to image selection. The button sets the shared
 * AppController.videoPath to that file under .Themes, which VideoCreatorActivity later reads. If
 * the file exists, the flow goes straight on; otherwise dialogDownload fetches it to that same
 * path. A Facebook interstitial is requested on open.
 */
package com.pelbeno.vidplay.VidPlay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.ImageSelectData.ImageSelectActivity;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;

public class VideoPreviewActivity extends AppCompatActivity {

    private Activity activity;
    private VideoView videoView;
    /**
     * videoUrl feeds the preview player, webmUrl is the file that is downloaded, and videoName
     * names the local copy as name.webm under .Themes.
     */
    private String videoUrl, videoName, webmUrl;
    private Button btnCreateVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        activity = this;

        facebookInterstitialads();

        Methods.toolbar(activity, getResources().getString(R.string.previewVideo));

        videoUrl = getIntent().getExtras().getString("videoUrl");
        webmUrl = getIntent().getExtras().getString("webmUrl");
        videoName = getIntent().getExtras().getString("name");

        videoView = findViewById(R.id.videoView);
        btnCreateVideo = findViewById(R.id.btnCreateVideo);

        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setRepeatMode(1);
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });

        btnCreateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the preview so it does not keep playing behind the next screen or the
                // download dialog.
                videoView.pause();

                // Set before the existence check, so the path is in place whichever branch
                // follows; for example, a theme named Rain gives the .Themes directory plus
                // Rain.webm.
                AppController.videoPath = Methods.getDirectory(".Themes") + videoName + ".webm";
                File f = new File(AppController.videoPath);
                // A file left by an earlier download is reused without fetching it again, and
                // finish() closes this preview as the flow moves on.
                if (f.exists()) {
                    Intent intent = new Intent(activity, ImageSelectActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    dialogDownload();
                }
            }
        });
    }

    /**
     * Loads the interstitial and shows it from onAdLoaded; errors are ignored, so a failed load
     * shows nothing.
     */
    private void facebookInterstitialads() {
        final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebookInterstitialAd));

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
    protected void onStop() {
        super.onStop();
        // Only a playing preview is paused when the screen stops.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Non-cancelable progress dialog. It closes on completion or error. On completion the flow
     * continues to image selection. An error is told in a toast, and Create Video can be tapped
     * again.
     */
    public void dialogDownload() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View layout = getLayoutInflater().inflate(R.layout.layout_dialog_download, null);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(false);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        final TextView tvPercentage = dialog.findViewById(R.id.tvPercentage);
        final ProgressBar progressBar = dialog.findViewById(R.id.progressBar);

        progressBar.setProgress(0);
        // A max of 100 matches the percentage computed below; setScaleY draws the bar three times
        // taller.
        progressBar.setMax(100);
        progressBar.setScaleY(3f);

        // Saves to the same .Themes directory and name.webm file that the button checks, so a
        // finished download is found on the next tap.
        PRDownloader
                .download(webmUrl, Methods.getDirectory(".Themes"), videoName + ".webm")
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Example: 2,500,000 of 10,000,000 bytes gives 25. Nothing is drawn while
                        // the size is unknown.
                        if (progress.totalBytes <= 0) {
                            return;
                        }
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                        System.out.println(progressPercent);
                        tvPercentage.setText(String.valueOf(progressPercent) + " %");
                        progressBar.setProgress((int) progressPercent);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, ImageSelectActivity.class);
                        startActivity(intent);
                        // This preview is closed once image selection opens.
                        finish();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        dialog.dismiss();
                        Toast.makeText(activity, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

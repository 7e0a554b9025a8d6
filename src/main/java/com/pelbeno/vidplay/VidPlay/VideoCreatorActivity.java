/*
 * Renders the final video from the chosen images and theme clip in two ffmpeg passes, then opens
 * the player on the result. onCreate reads the clip's length once into millisecond. Both passes
 * use it to cap the output length and to turn ffmpeg's time= progress into a percentage. The first
 * pass lays the clip over the looped images, with optional audio, into a temp file. Only that
 * pass's onSuccess starts the second, which stamps a watermark into a timestamped file under
 * Videos. A native ad fills its container once loaded, and an interstitial is requested when
 * rendering starts.
 */
package com.pelbeno.vidplay.VidPlay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.VideoType;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class VideoCreatorActivity extends AppCompatActivity {

    private Activity activity;
    private FFmpeg fFmpeg;
    /**
     * Length of the theme clip at AppController.videoPath in ms, read once in onCreate; it builds
     * the -t limit and is the divisor of every progress percentage.
     */
    private int millisecond;
    /**
     * The progress card stays hidden until a dialog button starts rendering; tvProcess then shows
     * the pass (1/2 or 2/2) and tvPercentage its percentage.
     */
    private CardView cvProgress;
    private TextView tvProcess, tvPercentage;
    private LinearLayout adView;
    /**
     * Kept in a field so the onAdLoaded callback can hand the loaded ad to inflateAd.
     */
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_creator);

        activity = this;

        Methods.toolbar(activity, getResources().getString(R.string.videoCreator));

        loadNativeAd();

        cvProgress = findViewById(R.id.cvProgress);
        tvProcess = findViewById(R.id.tvProcess);
        tvPercentage = findViewById(R.id.tvPercentage);
        cvProgress.setVisibility(View.GONE);

        // This one instance runs both passes.
        fFmpeg = FFmpeg.getInstance(this);
        FFmpeg.getInstance(this).isSupported();
        // The clip is opened only to read its length and is released right away. For example, a
        // 15400 ms clip gives millisecond = 15400.
        MediaPlayer mPlayer = MediaPlayer.create(activity, Uri.parse(AppController.videoPath));
        millisecond = mPlayer.getDuration();
        mPlayer.release();

        // The prompt comes last, after millisecond and the views are set, because its buttons
        // start rendering at once.
        dialogVideoCreate();
    }

    private void loadNativeAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, getResources().getString(R.string.facebookNativeAd));
        // Only onAdLoaded acts, so a failed load leaves the ad container empty.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                // Inflate Native Ad into Container
                inflateAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Builds the ad view inside native_ad_container from the loaded ad's text and registers the
     * title and button as click targets; any exception is only printed, so a broken layout just
     * leaves the screen without the ad.
     */
    private void inflateAd(NativeAd nativeAd) {
        try {
            // Detaches the ad from any view it was bound to before binding it to the new one.
            nativeAd.unregisterView();

            // Add the Ad view into the ad container.
            nativeAdLayout = findViewById(R.id.native_ad_container);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflate the Ad view.
            adView = (LinearLayout) inflater.inflate(R.layout.layout_facebook_native_ad, nativeAdLayout, false);
            nativeAdLayout.addView(adView);

            // Add the AdChoices icon
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            // Create native UI using the ad metadata.
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Register the Title and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // The title and button take clicks; the media and icon views receive the ad's image
            // content.
            nativeAd.registerViewForInteraction(
                    adView,
                    nativeAdMedia,
                    nativeAdIcon, clickableViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an AdMob interstitial and shows it as soon as it loads. Any load failure falls back to
     * facebookInterstitialads, so the Facebook ad is only tried after AdMob fails. Exceptions
     * while setting up are only printed.
     */
    private void admobInterstitialAds() {
        try {
            final InterstitialAd mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));
            AdRequest adRequest = new AdRequest.Builder().build();

            // Load ads into Interstitial Ads
            mInterstitialAd.loadAd(adRequest);

            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    facebookInterstitialads();
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the interstitial ad is closed.
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a Facebook interstitial and shows it from onAdLoaded; errors are ignored, so a failed
     * load shows nothing.
     */
    private void facebookInterstitialads() {
        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.facebookInterstitialAd));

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

    /**
     * Non-cancelable prompt shown on entry. Both buttons dismiss it, show the progress card and
     * call createVideoCommand, so rendering begins whichever one is tapped.
     */
    public void dialogVideoCreate() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.layout_dialog_video_create, null);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(false);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.MyDialogTheme;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        // The buttons are looked up after show(), since the dialog's content is only in place once
        // it is shown.
        Button btnSkip = dialog.findViewById(R.id.btnSkip);
        Button btnWatch = dialog.findViewById(R.id.btnWatch);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                cvProgress.setVisibility(View.VISIBLE);
                createVideoCommand();
            }
        });

        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                cvProgress.setVisibility(View.VISIBLE);
                createVideoCommand();
            }
        });
    }

    /**
     * Requests the interstitial, then starts the first ffmpeg pass; results come back through the
     * handler, whose onSuccess chains the watermark pass.
     */
    public void createVideoCommand() {
        admobInterstitialAds();

        // As an option placed before the theme input, -vcodec picks the decoder for that WebM
        // clip: libvpx-vp9 for SPECTRUM themes, libvpx otherwise.
        String videoCodec = "libvpx";
        if (AppController.videoType == VideoType.SPECTRUM)
            videoCodec = "libvpx-vp9";

        String[] transcodeCommand;
        // An empty audioPath means no audio is added, so that -i is left out. With audio, the
        // inputs are images, audio and theme clip, in that order.
        if (AppController.audioPath.equals("")) {
            // Two-digit numbered images (img%02d.jpg) are read at 10 frames a second and looped.
            // overlay puts the theme clip over them, and -t cuts the result to the clip's whole
            // seconds, so 15400 ms gives 00:00:15. -y overwrites any temp file left by an earlier
            // run.
            transcodeCommand = new String[]{"-r", "10", "-loop", "1", "-i", Methods.getDirectory(".Images") + "img%02d.jpg", "-vcodec", videoCodec, "-i", AppController.videoPath, "-filter_complex", "overlay", "-preset", "ultrafast", "-crf", "30", "-t", "00:00:" + millisecond / 1000, "-y", Methods.getDirectory(".TempVideo") + "TempVideo.mp4"};
        } else {
            transcodeCommand = new String[]{"-r", "10", "-loop", "1", "-i", Methods.getDirectory(".Images") + "img%02d.jpg", "-i", AppController.audioPath, "-vcodec", videoCodec, "-i", AppController.videoPath, "-filter_complex", "overlay", "-preset", "ultrafast", "-crf", "30", "-t", "00:00:" + millisecond / 1000, "-y", Methods.getDirectory(".TempVideo") + "TempVideo.mp4"};
        }

        fFmpeg.execute(transcodeCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // The name is built from day, month, year and 24-hour time to the second, so each
                // render gets its own file under Videos.
                final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy-kkmmss");
                final String finalOutputPath = Methods.getDirectory("Videos") + df.format(new Date()) + ".mp4";
                // Second pass: the watermark.png from app files is laid over the temp video, 5 px
                // from the right edge and 5 px from the top.
                final String[] watermarkCommand = {"-i", Methods.getDirectory(".TempVideo") + "TempVideo.mp4", "-i", getFilesDir().getAbsolutePath() + "/" + "watermark.png", "-filter_complex", "overlay=main_w-overlay_w-5:5", "-preset", "ultrafast", finalOutputPath};
                fFmpeg.execute(watermarkCommand, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The stage label moves to 2/2 when the watermark pass begins.
                        tvProcess.setText("Process Running (2/2)");
                    }

                    @Override
                    public void onProgress(String message) {
                        System.out.println("watermarkkkkkkkkkk..." + message);
                        String splitTime;
                        // Parsed the same way as in the render pass below; only the label text and
                        // colour differ.
                        int timeStart = message.indexOf("time=");
                        int timeEnd = message.indexOf(" bitrate");

                        // Get Progress using String Position To Calculate Progress like 1-100%
                        if (timeStart != -1 && timeEnd != -1) {
                            splitTime = message.substring(timeStart + 5, timeEnd);
                        } else {
                            splitTime = "";
                        }

                        // split time=00:00:09.63,
                        if (splitTime != "") {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            try {
                                // Elapsed time as milliseconds since the epoch, relative to the total duration
                                int elapsedMillisecond = (int) df.parse("1970-01-01 " + splitTime).getTime();
                                int progressPercentage = elapsedMillisecond * 100 / millisecond;
                                final int percentage = Math.round(Float.valueOf(progressPercentage));
                                tvPercentage.setText("Video Saving " + String.valueOf(percentage) + "%");
                                tvPercentage.setTextColor(Color.parseColor("#228C22"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        // The final file's path goes to the player, and this screen closes so that
                        // back does not return to a finished render.
                        Intent intent = new Intent(activity, VideoPlayerActivity.class);
                        intent.putExtra("videoPath", finalOutputPath);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(String s) {
                        failed(s);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }

            @Override
            public void onProgress(String message) {
                System.out.println("videoConverttttt..." + message);
                String splitTime;
                // ffmpeg status lines look like time=00:00:10.00 bitrate=...; the text between
                // time= (5 chars, hence +5) and " bitrate" is the elapsed output time. A line
                // without both markers gives an empty string and is skipped.
                int timeStart = message.indexOf("time=");
                int timeEnd = message.indexOf(" bitrate");

                // Get Progress using String Position To Calculate Progress like 1-100%
                if (timeStart != -1 && timeEnd != -1) {
                    splitTime = message.substring(timeStart + 5, timeEnd);
                } else {
                    splitTime = "";
                }

                // split time=00:00:09.63,
                if (splitTime != "") {
                    // Parsing the time as a UTC instant on the epoch date turns it straight into
                    // elapsed ms; a local zone would shift it by that zone's offset.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        // Elapsed time as milliseconds since the epoch, relative to the total duration
                        int elapsedMillisecond = (int) df.parse("1970-01-01 " + splitTime).getTime();
                        // For example, 10000 ms elapsed of a 20000 ms clip gives 10000 * 100 /
                        // 20000 = 50, shown as Video Rendering 50%.
                        int progressPercentage = elapsedMillisecond * 100 / millisecond;
                        final int percentage = Math.round(Float.valueOf(progressPercentage));
                        tvPercentage.setText("Video Rendering " + String.valueOf(percentage) + "%");
                        tvPercentage.setTextColor(Color.parseColor("#FB0B49"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The watermark pass and the player are reached only through onSuccess.
            @Override
            public void onFailure(String s) {
                failed(s);
            }

            @Override
            public void onStart() {
                // Stage label for the render pass; the watermark pass later sets 2/2.
                tvProcess.setText("Process Running (1/2)");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * A failed pass is logged and told in a toast, and the screen closes, since back can't leave
     * it.
     */
    private void failed(String output) {
        System.out.println(output);
        Toast.makeText(activity, "Video creation failed.", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Back does nothing, so the render can't be left midway; only success or failed() closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
    }
}

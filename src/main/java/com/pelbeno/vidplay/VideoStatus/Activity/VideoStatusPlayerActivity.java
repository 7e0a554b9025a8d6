/*
 * Plays one video from a URL passed in the launching intent, lets the user save it to the app's
 * root folder, shares the saved copy and shows a grid of related videos below the player. onCreate
 * reads the intent extras and sizes the player. It starts playback once the player is prepared,
 * and it shows either the download button or the share menu depending on whether the file already
 * exists. A click on the download button runs a background task that starts the transfer, and the
 * downloader's callbacks then switch between the download button, the progress row and the share
 * menu. The existence check, the share buttons and the download target all build the same path
 * from the root folder, the video name and the extension, so the three must stay in agreement.
 */
package com.pelbeno.vidplay.VideoStatus.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VideoStatus.Adapter.VideoStatusAdapter;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the click listener for its own download and share views, so every such click lands in
 * onClick and is routed by view id.
 */
public class VideoStatusPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity as the context for toasts, intents, the package manager and the adapter.
     * It is set near the start of onCreate, before anything reads it.
     */
    private Activity activity;

    private RelativeLayout rlVideoPlayer, rlDownload;
    private LinearLayout llDownload;
    private ProgressBar pbDownload;
    private TextView tvPercentage;

    /**
     * videoExtension is fixed to ".mp4" in onCreate and appended to videoName to form the saved
     * file's name, so a name of "Sunrise" gives "Sunrise.mp4".
     */
    private String videoUrl, videoName, videoExtension;

    private VideoView videoView;

    public FloatingActionMenu fabMenu;
    public FloatingActionButton fabWhatsapp, fabFacebook, fabInstagram, fabMore;

    /**
     * subject and text are placed in every share intent as the subject and text extras, next to
     * the video stream.
     */
    private String subject = "Video Status";
    private String text = "https://play.google.com/store/apps/details?id=com.pelbeno.vidplay";

    private RecyclerView rvVideoData;
    private VideoStatusAdapter verticalVideoAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Starts empty, but onCreate replaces it with the list passed in the intent, and the
     * related-video adapter shows that list.
     */
    private ArrayList<VideoDetails> list = new ArrayList<VideoDetails>();

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_status_player);

        activity = VideoStatusPlayerActivity.this;

        // The ad is requested first so that it loads while the rest of the screen is being set up.
        facebookInterstitialads();

        // The launching intent must carry the "videoUrl" and "name" string extras, because
        // getExtras() returns null for an intent with no extras and the chained call would then
        // throw.
        videoUrl = getIntent().getExtras().getString("videoUrl");
        videoName = getIntent().getExtras().getString("name");
        videoExtension = ".mp4";

        // The "list" extra is expected to be a serialized ArrayList of VideoDetails, which
        // relatedVideo hands to the grid adapter.
        list = (ArrayList<VideoDetails>) getIntent().getSerializableExtra("list");

        Methods.toolbar(activity, videoName);

        rlVideoPlayer = findViewById(R.id.rlVideoPlayer);

        videoView = findViewById(R.id.videoView);

        llDownload = findViewById(R.id.llDownload);
        rlDownload = findViewById(R.id.rlDownload);
        pbDownload = findViewById(R.id.pbDownload);
        tvPercentage = findViewById(R.id.tvPercentage);

        fabMenu = findViewById(R.id.fabMenu);
        fabWhatsapp = findViewById(R.id.fabWhatsapp);
        fabFacebook = findViewById(R.id.fabFacebook);
        fabInstagram = findViewById(R.id.fabInstagram);
        fabMore = findViewById(R.id.fabMore);

        rvVideoData = findViewById(R.id.rvVideoData);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // height / 6 is integer division done before the 4.5 scale. On a 1920-pixel screen, 1920 /
        // 6 = 320 and 320 * 4.5 = 1440, which is three quarters of the screen. A 1925-pixel screen
        // also gives 1440, since the remainder is dropped first.
        ViewGroup.LayoutParams rlLayout = rlVideoPlayer.getLayoutParams();
        rlLayout.height = (int) (((height / 6) * 4.5));
        rlLayout.width = width;
        rlVideoPlayer.setLayoutParams(rlLayout);

        llDownload.setOnClickListener(this);
        fabWhatsapp.setOnClickListener(this);
        fabFacebook.setOnClickListener(this);
        fabInstagram.setOnClickListener(this);
        fabMore.setOnClickListener(this);

        videoView.setVideoURI(Uri.parse(videoUrl));
        // Repeat the current video
        videoView.setRepeatMode(1);
        // Playback starts only after the player reports that the source is prepared.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });

        // Creates the root folder if it is absent, so the later download has a directory to write
        // into.
        if (!Methods.rootDir.exists()) {
            Methods.rootDir.mkdirs();
        }

        // Whether the saved file exists decides the starting UI: if it exists, the share menu
        // shows and the download button hides, and otherwise the reverse. The download callbacks
        // later switch these same views.
        final File file = new File(Methods.rootDir + "/" + videoName + videoExtension);
        if (file.exists()) {
            llDownload.setVisibility(View.GONE);
            fabMenu.setVisibility(View.VISIBLE);
        } else {
            llDownload.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.GONE);
        }

        relatedVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing on stop keeps the video from playing while the activity is hidden, and
        // onPostResume starts it again.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Restarts playback when the activity returns to the foreground, unless the player is
        // already running.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Pauses the video and then closes the activity with finish(), instead of passing the back
        // press to the default handling.
        try {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llDownload:
                // Request setup runs on a worker thread through the task. Progress and completion
                // come back through the downloader listeners in downloadFile, not through the
                // task.
                new DownloadVideo().execute();
                break;

            case R.id.fabWhatsapp:

                // A targeted share is sent only if the app is installed. Otherwise a toast is
                // shown. fabMore skips this check because the chooser lists whatever apps can
                // handle the intent. Each share hands over a content URI from the app's
                // FileProvider, with read permission, as other apps get no file:// URI.
                if (isPackageExisted("com.whatsapp")) {
                    File videoFile = new File(Methods.rootDir + "/" + videoName + videoExtension);
                    // The authority is the package name plus ".provider", which must match the
                    // FileProvider declared for the app. The file must also lie in a path that
                    // provider exposes, or getUriForFile throws IllegalArgumentException.
                    Uri videoUri = FileProvider.getUriForFile(activity, getPackageName() + ".provider", new File(videoFile.getAbsolutePath()));

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("video/*");
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    activity.startActivity(sendIntent);
                } else {
                    Toast.makeText(activity, "Please install Whatsapp.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.fabFacebook:

                if (isPackageExisted("com.facebook.katana")) {
                    File videoFile = new File(Methods.rootDir + "/" + videoName + videoExtension);
                    Uri videoUri = FileProvider.getUriForFile(activity, getPackageName() + ".provider", new File(videoFile.getAbsolutePath()));

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("video/*");
                    sendIntent.setPackage("com.facebook.katana");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    activity.startActivity(sendIntent);
                } else {
                    Toast.makeText(activity, "Please install Facebook.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.fabInstagram:

                if (isPackageExisted("com.instagram.android")) {
                    File videoFile = new File(Methods.rootDir + "/" + videoName + videoExtension);
                    Uri videoUri = FileProvider.getUriForFile(activity, getPackageName() + ".provider", new File(videoFile.getAbsolutePath()));

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("video/*");
                    sendIntent.setPackage("com.instagram.android");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    activity.startActivity(sendIntent);
                } else {
                    Toast.makeText(activity, "Please install Instagram.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.fabMore:
                // Builds the same intent as the targeted buttons but sets no package, and wraps it
                // in a chooser titled "Share Video".
                File videoFile = new File(Methods.rootDir + "/" + videoName + videoExtension);
                Uri videoUri = FileProvider.getUriForFile(activity, getPackageName() + ".provider", new File(videoFile.getAbsolutePath()));

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                activity.startActivity(Intent.createChooser(sendIntent, "Share Video"));
                break;
        }
    }

    /**
     * Calls downloadFile with the current URL and file name on a worker thread and returns null.
     * The remaining callbacks add nothing, because the view changes happen in the downloader
     * listeners.
     */
    private class DownloadVideo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            downloadFile(videoUrl, videoName + videoExtension);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {

        }
    }

    public void downloadFile(String url, String fileName) {

        try {
            // This request also goes to the system DownloadManager, which shows a notification
            // when the download completes and lists the entry in the downloads UI. The copy that
            // this screen checks for and shares is the one PRDownloader writes below.
            DownloadManager downloadManager = (DownloadManager) activity.
                    getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);

            downloadManager.enqueue(request);


            // PRDownloader saves to the root folder under fileName, which is the same path
            // onCreate checks and the share buttons read. Every listener is attached before
            // start(), so each one is in place when the transfer begins.
            PRDownloader.download(url, Methods.rootDir.getAbsolutePath(), fileName)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            llDownload.setVisibility(View.GONE);
                            rlDownload.setVisibility(View.VISIBLE);

                            // Resets the bar to 0 on a 0 to 100 scale, matching the percentages
                            // computed in onProgress, and fills the secondary layer to the end.
                            pbDownload.setProgress(0);
                            pbDownload.setSecondaryProgress(100);
                            pbDownload.setMax(100);

                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // The multiply comes before the divide, so whole-number arithmetic
                            // still gives a percentage. For example, 2,500,000 of 10,000,000 bytes
                            // gives 25.
                            // Nothing is drawn while the size is unknown.
                            if (progress.totalBytes <= 0) {
                                return;
                            }
                            int progressPercent = (int) (progress.currentBytes * 100 / progress.totalBytes);
                            pbDownload.setProgress(progressPercent);
                            tvPercentage.setText(progressPercent + "%");
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The saved file now exists at the share path, so the share menu
                            // replaces the progress row.
                            rlDownload.setVisibility(View.GONE);
                            fabMenu.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, "Download Completed.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Error error) {
                            // The download button comes back for another try.
                            rlDownload.setVisibility(View.GONE);
                            llDownload.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether an app is installed. getPackageInfo throws NameNotFoundException for a
     * package it cannot find, and that case maps to false.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public void relatedVideo() {
        // The grid has 8 spans. Most items take 4 spans, so two fit in a row, and every item with
        // position % 7 == 6 takes all 8. For example, positions 0 to 5 fill three rows of two,
        // position 6 gets a full row, positions 7 to 12 pair up again and position 13 is full
        // width.
        gridLayoutManager = new GridLayoutManager(activity, 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % 7 == 6) return 8;
                return 4;
            }
        });
        rvVideoData.setLayoutManager(gridLayoutManager);
        verticalVideoAdapter = new VideoStatusAdapter(activity, list);
        rvVideoData.setAdapter(verticalVideoAdapter);

        // After the grid's first layout, a scroll to the top is posted 10 ms later. The listener
        // then removes itself, so this runs once and not on every later layout pass.
        ViewTreeObserver vto = rvVideoData.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The Handler binds to the looper of the thread running this layout callback, so
                // the posted scroll runs on that same thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rvVideoData.scrollToPosition(0);
                    }
                }, 10);
                rvVideoData.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    //Facebook Interstitial Ads Implementation
    private void facebookInterstitialads() {

        // The ad unit id comes from a string resource. The listener shows the ad as soon as it
        // loads, so it appears over the player without any user action, and the display,
        // dismissal, error, click and impression callbacks do nothing.
        final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebookInterstitialAd));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }
}

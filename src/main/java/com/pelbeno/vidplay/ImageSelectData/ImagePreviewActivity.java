/*
 * Previews a slideshow video while a background service renders its frames, and lets the user
 * change images, music and an overlay clip before moving on to the creator screen. onCreate starts
 * ImageCreatorService with the current theme; MusicLoaderThread then prepares the audio and hands
 * off to PlaybackRunnable, which ticks on the main-thread handler and shows frames from
 * AppController.videoImages through Glide. The seek bar's secondary progress tracks how many
 * frames exist, so neither playback nor a drag gets ahead of rendering. Returning from the image
 * picker compares the new selection with a snapshot to decide whether rendering restarts from
 * scratch, and picking an overlay in a category sheet calls reset, which clears frames, caches and
 * files and reloads the music. State is shared through AppController statics (videoImages,
 * isBreak, videoPath, audioPath) and through the category lists and loaded flags held on
 * SplashActivity.
 */
package com.pelbeno.vidplay.ImageSelectData;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alphamovie.lib.AlphaMovieView;
import com.pelbeno.vidplay.Activity.SplashActivity;
import com.pelbeno.vidplay.Activity.singdata.SongSelectActivity;
import com.pelbeno.vidplay.Adapter.EffectAdapter;
import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.ImageCreator.ImageData;
import com.pelbeno.vidplay.CommonClass.ImageCreator.MusicData;
import com.pelbeno.vidplay.CommonClass.ImageCreator.ThemeAdapter;
import com.pelbeno.vidplay.CommonClass.VideoType;
import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Service.ImageCreatorService;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VidPlay.VideoCreatorActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click and seek bar listener, so one onClick dispatches by view id for
 * the action buttons, the play toggle and every category tile.
 */
public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private LinearLayout llAddImage, llAddSong, llSave, llTheme;
    private Activity activity;
    private ImageView mPreviewImageView;
    private SeekBar mSeekBarPLay;
    private TextView tvEndTime, tvTime;
    /**
     * Created during field initialisation on the main thread, so it posts to the main looper;
     * every playback tick, and the view updates in displayImage, run there.
     */
    private Handler handler = new Handler();
    private AppController application;
    private View ivPlayPause, llViewLoader;
    private ArrayList<ImageData> arrayList;
    private RequestManager glide;
    /**
     * Position in seek bar units, which count frames rather than images; displayImage advances it,
     * onProgressChanged copies the bar into it and stop rewinds it to 0.
     */
    int imageIndex = 0;
    /**
     * isFromTouch is true only between the start and end of a drag, and while set displayImage
     * leaves the progress to the user. isFromTouchAds starts true and no code in this class
     * changes it.
     */
    boolean isFromTouch = false, isFromTouchAds = true;
    LayoutInflater inflater;
    ServiceDataLoaded listener;
    /**
     * Copy of the selection taken just before the image picker opens; isNeedRestart compares the
     * returned selection against it.
     */
    ArrayList<ImageData> lastData = new ArrayList<>();
    private PlaybackRunnable playbackRunnable = new PlaybackRunnable();
    private MediaPlayer mPlayer;
    private ThemeAdapter themeAdapter;
    private RecyclerView mRecyclerViewEffect, mRecyclerViewThemes;
    private TextView tvCancel2, tvCancel3;
    private BottomSheetBehavior<View> behavior;
    private AlphaMovieView alphaMovieView;
    /**
     * Seconds each image stays on screen; the 2.0 default is replaced by application.getSecond()
     * in init, and the value scales the displayed times, the tick delay and the music seek
     * position.
     */
    private float seconds = 2.0f;
    /**
     * Audio source for MusicLoaderThread; it starts as AppController.videoPath and is replaced by
     * AppController.audioPath when the song picker leaves a non-empty path there.
     */
    private String myAudioPath;

    /**
     * Starts frame rendering before the layout exists: the service only needs the theme passed as
     * an extra. The call order after setContentView matters, since init reads views that bindView
     * finds, and init ends with loadMusic, whose completion starts playback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = AppController.getContext();
        // An empty frame list and a cleared isBreak give the service a fresh start for this
        // screen.
        AppController.videoImages.clear();
        AppController.isBreak = false;
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", application.getCurrentTheme());
        startService(intent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        activity = this;
        Methods.toolbar(activity, getResources().getString(R.string.imagePreview));
        myAudioPath = AppController.videoPath;
        // Emptied so that, after the song picker returns, a non-empty value shows that a track was
        // chosen.
        AppController.audioPath = "";

        // Requested on every creation of this screen; the ad is shown as soon as it loads.
        facebookInterstitialads();

        // Keeps the display awake for the whole preview, since playback runs without touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // bindView must come first: init, addListner and bindCategory all use the views it finds.
        bindView();

        init();

        addListner();

        bindCategory();

    }

    /**
     * Loads an interstitial and shows it from onAdLoaded; every other callback is empty, so a
     * failed load is dropped without effect on the preview.
     */
    private void facebookInterstitialads() {
        final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebookInterstitialAd));
        // Set a listener to get notified on changes or when the user interact with the ad.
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

        // Loading is asynchronous; the show call happens later in onAdLoaded.
        interstitialAd.loadAd();
    }

    /**
     * Finds the views, wires the four action buttons to onClick, and loads the overlay clip from
     * AppController.videoPath with its volume at zero, so only the separate music player is heard.
     */
    private void bindView() {
        llViewLoader = findViewById(R.id.llViewLoader);
        mPreviewImageView = findViewById(R.id.mPreviewImageView);
        mSeekBarPLay = findViewById(R.id.mSeekBarPLay);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvTime = findViewById(R.id.tvTime);
        ivPlayPause = findViewById(R.id.ivPlayPause);
        mRecyclerViewThemes = findViewById(R.id.mRecyclerViewThemes);
        mRecyclerViewEffect = findViewById(R.id.mRecyclerViewEffect);
        tvCancel2 = findViewById(R.id.tvCancel2);
        tvCancel3 = findViewById(R.id.tvCancel3);
        llAddImage = findViewById(R.id.llAddImage);
        llTheme = findViewById(R.id.llTheme);
        llAddSong = findViewById(R.id.llAddSong);
        llSave = findViewById(R.id.llSave);
        alphaMovieView = findViewById(R.id.alphaMovieView);

        llAddImage.setOnClickListener(this);
        llTheme.setOnClickListener(this);
        llAddSong.setOnClickListener(this);
        llSave.setOnClickListener(this);

        // Any failure here, including a missing file at that path, is printed and the preview
        // carries on without the overlay.
        try {
            alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
            alphaMovieView.getMediaPlayer().setVolume(0f, 0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs at least one selected image, because the first one is loaded with get(0) as a
     * placeholder until rendered frames replace it. It sizes the seek bar and end time, sets up
     * lists and sheets, and ends by starting the asynchronous music load that later begins
     * playback.
     */
    private void init() {
        seconds = application.getSecond();
        inflater = LayoutInflater.from(activity);
        glide = Glide.with(this);

        application = AppController.getContext();
        arrayList = application.getSelectedImages();

        // n images give n − 1 transitions of FRAMES_PER_IMAGE frames each, e.g. 5 images give 4 ×
        // FRAMES_PER_IMAGE; with one image the max is 0 and the first tick stops playback at once.
        mSeekBarPLay.setMax((arrayList.size() - 1) * ImageCreatorService.FRAMES_PER_IMAGE);

        // Whole seconds from the gaps between images, e.g. 5 images at 2.0 s give (5 − 1) × 2.0 =
        // 8, shown as "00:08"; 76 seconds would show "01:16".
        int endTime = (int) ((arrayList.size() - 1) * seconds);
        String durationStr = String.format("%02d:%02d", endTime / 60, endTime % 60);

        tvEndTime.setText(durationStr);

        setAdapter();

        glide
                .load(application.getSelectedImages().get(0).imagePath)
                .into(mPreviewImageView);

        // Both sheets start hidden: bottom_sheet2 holds the themes and bottom_sheet3 the effect
        // list for a category.
        BottomSheetBehavior sheetBehavior2 = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2));
        sheetBehavior2.setState(BottomSheetBehavior.STATE_HIDDEN);

        BottomSheetBehavior sheetBehavior3 = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
        sheetBehavior3.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Runs on its own thread; PlayRunnable later starts the preview on the UI thread.
        loadMusic();

        // Hiding a sheet does not resume playback, because BottomSheetStateListener only reacts to
        // the expanded state.
        tvCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetBehavior sheetBehavior2 = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2));
                sheetBehavior2.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        tvCancel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetBehavior sheetBehavior3 = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                sheetBehavior3.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

    }

    /**
     * Themes go in a two-row horizontal grid; the effect list only gets its layout here, since its
     * adapter is set per category when a tile is tapped.
     */
    private void setAdapter() {
        themeAdapter = new ThemeAdapter(activity);
        GridLayoutManager themesLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false);
        mRecyclerViewThemes.setLayoutManager(themesLayoutManager);
        mRecyclerViewThemes.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewThemes.setAdapter(themeAdapter);

        LinearLayoutManager effectLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        mRecyclerViewEffect.setLayoutManager(effectLayoutManager);
        mRecyclerViewEffect.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The video area toggles play and pause through onClick, and seek bar events come to this
     * activity.
     */
    private void addListner() {
        findViewById(R.id.video_clicker).setOnClickListener(this);
        mSeekBarPLay.setOnSeekBarChangeListener(this);
    }

    /**
     * One playback step, called by each PlaybackRunnable tick and by a user drag, both on the main
     * thread. It either rewinds at the end, or shows the frame at imageIndex when that frame
     * already exists and advances the index; otherwise it leaves everything as it is so the next
     * tick tries the same index again.
     */
    private synchronized void displayImage() {
        try {
            // Reaching the bar's max ends the slideshow; stop also rewinds the music and resets
            // the bar.
            if (imageIndex >= mSeekBarPLay.getMax()) {
                imageIndex = 0;
                playbackRunnable.stop();
            } else {
                // The loader is hidden on the first tick with imageIndex above 0, once a frame has
                // been shown; the music starts then, because playMusic declines to start while the
                // loader is visible.
                if (imageIndex > 0) {
                    if (llViewLoader.getVisibility() == View.VISIBLE) {
                        llViewLoader.setVisibility(View.GONE);

                        if (mPlayer != null && !mPlayer.isPlaying()) {
                            mPlayer.start();
                        }
                    }
                }

                // The count of frames present in the shared list, in the same units as the
                // progress.
                mSeekBarPLay.setSecondaryProgress(AppController.videoImages.size());

                // Only draws when the current position already has a frame; because progress is
                // never below 0, passing this check also means videoImages is not empty, so the
                // modulo below cannot divide by zero.
                if (mSeekBarPLay.getProgress() < mSeekBarPLay.getSecondaryProgress()) {

                    // Keeps the index inside the frame list, e.g. 12 with 10 frames gives 2.
                    imageIndex = imageIndex % AppController.videoImages.size();


                    // A fresh time-based signature makes each request a new cache key, so a frame
                    // file rewritten after reset is not answered from Glide's memory or data cache
                    // with an older bitmap.
                    glide.asBitmap().load(AppController.videoImages.get(imageIndex))
                            .apply(new RequestOptions().signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0))
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)).into(new PreviewImageTarget());
                    // The load above is asynchronous, so the bitmap reaches PreviewImageTarget
                    // after the index has already moved on.
                    imageIndex++;

                    // During a drag the user owns the bar; writing the progress here would pull
                    // the thumb away from the finger.
                    if (!isFromTouch) {
                        mSeekBarPLay.setProgress(imageIndex);
                    }

                    // Elapsed time from frames, e.g. imageIndex = 3 × FRAMES_PER_IMAGE at 2.0 s
                    // gives 6 seconds, "00:06".
                    int currentTime = (int) (((float) imageIndex / ImageCreatorService.FRAMES_PER_IMAGE) * seconds);
                    int mSecond = currentTime % 60;
                    int min = currentTime / 60;

                    String durationStr = String.format("%02d:%02d", min, mSecond);
                    tvTime.setText(durationStr);

                    // Recomputed on every tick from arrayList, so the end time follows a selection
                    // that changed in the picker.
                    currentTime = (int) ((arrayList.size() - 1) * seconds);
                    durationStr = String.format("%02d:%02d", currentTime / 60, currentTime % 60);
                    tvEndTime.setText(durationStr);
                }
            }
        } catch (Exception e) {
            // Any failure skips this frame; the next tick uses a newly obtained RequestManager.
            glide = Glide.with(this);
        }
    }


    /**
     * Glide target for frame bitmaps; with the no-argument SimpleTarget the bitmap is requested at
     * its original size and set on the preview once it is ready.
     */
    class PreviewImageTarget extends SimpleTarget<Bitmap> {

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            mPreviewImageView.setImageBitmap(resource);
        }
    }

    /**
     * Dispatches every click by view id. The category cases differ only in the tile, the cached
     * list, its loaded flag and the category string they send.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAddImage:

                // Opening the picker hides the loader and sets isBreak and edit mode before the
                // snapshot is taken.
                llViewLoader.setVisibility(View.GONE);

                AppController.isBreak = true;

                application.isEditModeEnable = true;

                // lastData is its own list filled with the current entries, so later changes to
                // the selection list do not change the snapshot.
                lastData.clear();
                lastData.addAll(arrayList);

                // A new picker instance, so that it reads the extra in onCreate and returns
                // its result here.
                Intent intent = new Intent(activity, ImageSelectActivity.class);
                intent.putExtra(ImageSelectActivity.EXTRA_FROM_PREVIEW, true);
                // Request 102 is handled in onActivityResult, where isNeedRestart decides how
                // rendering resumes.
                startActivityForResult(intent, 102);

                break;
            case R.id.llAddSong:
                // Picking a song is offered only for spectrum videos; request 27 is handled in
                // onActivityResult.
                if (AppController.videoType == VideoType.SPECTRUM) {
                    Intent myIntent = new Intent(activity, SongSelectActivity.class);
                    startActivityForResult(myIntent, 27);
                } else {
                    Toast.makeText(activity, "Allow only spectrum videos.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llTheme:
                // The stored behavior is what onBackPressed checks, and its listener pauses
                // playback once the sheet is expanded.
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.video_clicker:
                // Toggles on the runnable's flag, so a tap before the first play calls pause,
                // since the flag starts false.
                if (playbackRunnable.isPause()) {
                    playbackRunnable.play();
                } else {
                    playbackRunnable.pause();
                }
                break;
            case R.id.llSave:
                // Leaves for the creator screen; see loadProgress.
                loadProgress();
                break;
            // Each category tile highlights itself, expands the effect sheet (its listener pauses
            // playback), then either shuffles and shows the cached SplashActivity list when its
            // loaded flag is set, or fetches the list through videoService, whose callback sets
            // the flag so later taps skip the network. This case sends the "BGM" category.
            case R.id.llBgmSpectrum:
                setCategoryBackground(llBgmSpectrum);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // The shuffle reorders the shared static list in place, so the order changes on
                // every open.
                if (SplashActivity.isSpecBgmLoaded) {
                    Collections.shuffle(SplashActivity.specBgm);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.specBgm, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                // The position argument is not read; the overlay comes from
                                // AppController.videoPath as it stands at click time, and reset
                                // then restarts frames and music.
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    // The flag is set inside videoService only after the response parsed without
                    // error, so a failed load is retried on the next tap.
                    videoService("BGM", SplashActivity.specBgm, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSpecBgmLoaded = true;
                        }
                    });
                }
                break;
            // Sends "Love", the same string llLoveLyrical sends; videoService tells the two apart
            // by picking the API from AppController.videoType.
            case R.id.llLoveSpectrum:
                setCategoryBackground(llLoveSpectrum);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isSpecLoveLoaded) {
                    Collections.shuffle(SplashActivity.specLove);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.specLove, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Love", SplashActivity.specLove, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSpecLoveLoaded = true;
                        }
                    });
                }
                break;
            // Shares the "Birthday" string with llBirthdayLyrical; the videoType-chosen API
            // separates them.
            case R.id.llBirthdaySpectrum:
                setCategoryBackground(llBirthdaySpectrum);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isSpecBirthdayLoaded) {
                    Collections.shuffle(SplashActivity.specBirthday);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.specBirthday, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Birthday", SplashActivity.specBirthday, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSpecBirthdayLoaded = true;
                        }
                    });
                }
                break;
            // Festival exists only among the lyrical tiles.
            case R.id.llFestivalLyrical:
                setCategoryBackground(llFestivalLyrical);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isLyrFestivalLoaded) {
                    Collections.shuffle(SplashActivity.lyrFestival);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.lyrFestival, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Festival", SplashActivity.lyrFestival, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isLyrFestivalLoaded = true;
                        }
                    });
                }
                break;
            // Lyrical counterpart of llLoveSpectrum, with its own cached list and flag.
            case R.id.llLoveLyrical:
                setCategoryBackground(llLoveLyrical);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isLyrLoveLoaded) {
                    Collections.shuffle(SplashActivity.lyrLove);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.lyrLove, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Love", SplashActivity.lyrLove, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isLyrLoveLoaded = true;
                        }
                    });
                }
                break;
            // Sends "Devotional", shared with llDevotionalSpectrum.
            case R.id.llDevotionalLyrical:
                setCategoryBackground(llDevotionalLyrical);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isLyrDevotionalLoaded) {
                    Collections.shuffle(SplashActivity.lyrDevotional);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.lyrDevotional, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Devotional", SplashActivity.lyrDevotional, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isLyrDevotionalLoaded = true;
                        }
                    });
                }
                break;
            // Sends "Hindi", shared with llHindiSpectrum.
            case R.id.llHindiLyrical:
                setCategoryBackground(llHindiLyrical);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isLyrHindiLoaded) {
                    Collections.shuffle(SplashActivity.lyrHindi);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.lyrHindi, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Hindi", SplashActivity.lyrHindi, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isLyrHindiLoaded = true;
                        }
                    });
                }
                break;
            // Lyrical counterpart of llBirthdaySpectrum, cached in lyrBirthday.
            case R.id.llBirthdayLyrical:
                setCategoryBackground(llBirthdayLyrical);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isLyrBirthdayLoaded) {
                    Collections.shuffle(SplashActivity.lyrBirthday);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.lyrBirthday, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Birthday", SplashActivity.lyrBirthday, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isLyrBirthdayLoaded = true;
                        }
                    });
                }
                break;
            // Sends "Sad", shared with llSadSpectrum.
            case R.id.llSadLyrical:
                setCategoryBackground(llSadLyrical);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isLyrSadLoaded) {
                    Collections.shuffle(SplashActivity.lyrSad);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.lyrSad, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Sad", SplashActivity.lyrSad, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isLyrSadLoaded = true;
                        }
                    });
                }
                break;
            // Spectrum counterpart of llSadLyrical, cached in specSad.
            case R.id.llSadSpectrum:
                setCategoryBackground(llSadSpectrum);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isSpecSadLoaded) {
                    Collections.shuffle(SplashActivity.specSad);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.specSad, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Sad", SplashActivity.specSad, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSpecSadLoaded = true;
                        }
                    });
                }
                break;
            // Spectrum counterpart of llDevotionalLyrical, cached in specDevotional.
            case R.id.llDevotionalSpectrum:
                setCategoryBackground(llDevotionalSpectrum);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isSpecDevotionalLoaded) {
                    Collections.shuffle(SplashActivity.specDevotional);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.specDevotional, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Devotional", SplashActivity.specDevotional, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSpecDevotionalLoaded = true;
                        }
                    });
                }
                break;
            // Spectrum counterpart of llHindiLyrical, cached in specHindi.
            case R.id.llHindiSpectrum:
                setCategoryBackground(llHindiSpectrum);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isSpecHindiLoaded) {
                    Collections.shuffle(SplashActivity.specHindi);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.specHindi, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Hindi", SplashActivity.specHindi, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSpecHindiLoaded = true;
                        }
                    });
                }
                break;
            // Sends "Tamil", shared with llTamilLyrical.
            case R.id.llTamilSpectrum:
                setCategoryBackground(llTamilSpectrum);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isSpecTamilLoaded) {
                    Collections.shuffle(SplashActivity.specTamil);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.specTamil, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Tamil", SplashActivity.specTamil, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSpecTamilLoaded = true;
                        }
                    });
                }
                break;
            // Sends "English", shared with llEnglishSpectrum.
            case R.id.llEnglishLyrical:
                setCategoryBackground(llEnglishLyrical);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isLyrEnglishLoaded) {
                    Collections.shuffle(SplashActivity.lyrEnglish);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.lyrEnglish, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("English", SplashActivity.lyrEnglish, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isLyrEnglishLoaded = true;
                        }
                    });
                }
                break;

            // Spectrum counterpart of llEnglishLyrical, cached in specEnglish.
            case R.id.llEnglishSpectrum:
                setCategoryBackground(llEnglishSpectrum);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isSpecEnglishLoaded) {
                    Collections.shuffle(SplashActivity.specEnglish);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.specEnglish, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("English", SplashActivity.specEnglish, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSpecEnglishLoaded = true;
                        }
                    });
                }
                break;
            // Gujarati exists only among the lyrical tiles.
            case R.id.llGujaratiLyrical:
                setCategoryBackground(llGujaratiLyrical);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isLyrGujaratiLoaded) {
                    Collections.shuffle(SplashActivity.lyrGujarati);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.lyrGujarati, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Gujarati", SplashActivity.lyrGujarati, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isLyrGujaratiLoaded = true;
                        }
                    });
                }
                break;
            // Lyrical counterpart of llTamilSpectrum, cached in lyrTamil.
            case R.id.llTamilLyrical:
                setCategoryBackground(llTamilLyrical);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isLyrTamilLoaded) {
                    Collections.shuffle(SplashActivity.lyrTamil);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.lyrTamil, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Tamil", SplashActivity.lyrTamil, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isLyrTamilLoaded = true;
                        }
                    });
                }
                break;
            // Punjabi exists only among the lyrical tiles.
            case R.id.llPunjabiLyrical:
                setCategoryBackground(llPunjabiLyrical);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet3));
                behavior.setBottomSheetCallback(new BottomSheetStateListener());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if (SplashActivity.isLyrPunjabiLoaded) {
                    Collections.shuffle(SplashActivity.lyrPunjabi);
                    EffectAdapter effectAdapter = new EffectAdapter(activity, SplashActivity.lyrPunjabi, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                } else {
                    videoService("Punjabi", SplashActivity.lyrPunjabi, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isLyrPunjabiLoaded = true;
                        }
                    });
                }
                break;
        }
    }

    /**
     * Leaving the screen halts ticks, music and overlay; playback resumes only when the user taps
     * the video again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playbackRunnable.pause();
    }

    @Override
    protected void onDestroy() {
        // The music player goes with the screen; a tick still queued then finds no player.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * The pending tick is removed before finishing, so no frame load runs after the screen closes;
     * the selection is cleared before VideoCreatorActivity starts.
     */
    private void loadProgress() {
        handler.removeCallbacks(playbackRunnable);

        application.clearAllSelection();

        startActivity(new Intent(this, VideoCreatorActivity.class));
        finish();
    }

    /**
     * Edit mode ends whatever the result. RESULT_OK results go through the switch, where only
     * request 102 has a case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        application.isEditModeEnable = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 102:
                    // Removed or reordered images make the rendered frames unusable: the service
                    // is stopped, playback stops, and RestartServiceRunnable starts rendering
                    // again after 1000 ms.
                    if (isNeedRestart()) {
                        stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                        playbackRunnable.stop();
                        mSeekBarPLay.postDelayed(new RestartServiceRunnable(), 1000);

                        int endTime = (int) ((arrayList.size() - 1) * seconds);

                        // The bar's max is resized for the new image count, e.g. going from 5 to 3
                        // images changes it from 4 × to 2 × FRAMES_PER_IMAGE.
                        arrayList = application.getSelectedImages();

                        mSeekBarPLay.setMax((application.getSelectedImages().size() - 1) * ImageCreatorService.FRAMES_PER_IMAGE);

                        String durationStr = String.format("%02d:%02d", endTime / 60, endTime % 60);
                        tvEndTime.setText(durationStr);
                    } else {

                        // Only appended images: when the service has already finished it is
                        // restarted to render the new set and the preview rewinds; when it is
                        // still running nothing is restarted here.
                        if (ImageCreatorService.isImageComplate) {
                            AppController.isBreak = false;
                            AppController.videoImages.clear();
                            application.min_pos = Integer.MAX_VALUE;
                            Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                            intent.putExtra("selected_theme", application.getCurrentTheme());
                            startService(intent);

                            imageIndex = 0;
                            mSeekBarPLay.setProgress(0);

                        }

                        int endTime = (int) ((arrayList.size() - 1) * seconds);

                        arrayList = application.getSelectedImages();

                        mSeekBarPLay.setMax((application.getSelectedImages().size() - 1) * ImageCreatorService.FRAMES_PER_IMAGE);

                        String durationStr = String.format("%02d:%02d", endTime / 60, endTime % 60);
                        tvEndTime.setText(durationStr);
                    }

                    break;
            }
        } else if (requestCode == 27) {

            // Reached only for results other than RESULT_OK; a chosen track is detected by a
            // non-empty AppController.audioPath rather than by the result code, and reset then
            // reloads music from myAudioPath.
            if (!AppController.audioPath.equals("")) {
                myAudioPath = AppController.audioPath;
            }
            reset();
            // isFromTouchAds is always true here, so an interstitial is requested on every return
            // through this branch.
            if (isFromTouchAds)
                admobInterstitialAds();

        }
    }

    /**
     * Loads a second interstitial and shows it from onAdLoaded; the other callbacks are empty and
     * any exception while building the request is printed.
     */
    private void admobInterstitialAds() {
        try {
            final com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }


                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the picker removed images or changed any existing position, and in both cases
     * isBreak is raised. Examples: [a, b, c] to [a, b, c, d] gives false; [a, b, c] to [a, c]
     * gives true by size; [a, b] to [b, a, c] gives true at index 0.
     */
    private boolean isNeedRestart() {
        if (lastData.size() > application.getSelectedImages().size()) {
            AppController.isBreak = true;
            Log.e("isNeedRestart", "isNeedRestart size");
            return true;
        } else {
            // The first check guarantees the new list is at least as long, so get(i) stays in
            // range; entries added past the old size are never compared.
            for (int i = 0; i < lastData.size(); i++) {
                if (!lastData.get(i).imagePath.equals(application.getSelectedImages().get(i).imagePath)) {
                    AppController.isBreak = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs for drags and for setProgress calls from code alike, and imageIndex always follows the
     * bar. During a drag the thumb is clamped to the rendered frames, e.g. dragging to 70 with 40
     * frames ready sets 40, then the frame is shown and the music moved to match.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        imageIndex = progress;
        if (isFromTouch) {
            mSeekBarPLay.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            displayImage();
            seekMediaPlayer();
        }
    }

    /**
     * Maps the frame position to a music position in ms, wrapping around the track, e.g.
     * imageIndex = 5 × FRAMES_PER_IMAGE at 2.0 s gives 10000 ms, and with a 4000 ms track 10000 %
     * 4000 = 2000.
     */
    private void seekMediaPlayer() {
        if (mPlayer != null) {
            try {
                int mPosition = (int) (((float) imageIndex / ImageCreatorService.FRAMES_PER_IMAGE) * seconds * 1000);
                mPosition = mPosition % mPlayer.getDuration();
                mPlayer.seekTo(mPosition);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * From here until onStopTrackingTouch the bar's movement comes from the user.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isFromTouch = true;
    }

    /**
     * Ticks take over the progress again from the next displayImage call.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isFromTouch = false;
    }

    /**
     * Restarts the preview from nothing after an overlay or song change: empties the frame list,
     * stops playback, clears Glide's caches, deletes the files in the .Images directory, shows the
     * loader and reloads the music, whose completion calls play; play restarts the service when
     * ImageCreatorService.isImageComplate is set.
     */
    public void reset() {

        AppController.isBreak = false;
        AppController.videoImages.clear();

        handler.removeCallbacks(playbackRunnable);
        playbackRunnable.stop();

        // Glide requires clearMemory on the main thread and clearDiskCache off it, which is why
        // the disk part runs on its own thread.
        Glide.get(activity).clearMemory();

        DiskCacheClearThread diskCacheClearThread = new DiskCacheClearThread();
        diskCacheClearThread.start();

        File delDir = new File(Methods.getDirectory(".Images"));
        if (delDir.isDirectory()) {
            String[] children = delDir.list();
            for (int i = 0; i < children.length; i++) {
                new File(delDir, children[i]).delete();
            }
        }

        glide = Glide.with(this);
        // With the loader showing, playMusic holds the music back until displayImage hides the
        // loader after the first frame.
        llViewLoader.setVisibility(View.VISIBLE);

        loadMusic();

    }

    /**
     * The first back press hides an expanded sheet; otherwise the selection is cleared and the
     * screen closes. behavior stays null until a sheet has been opened from onClick.
     */
    @Override
    public void onBackPressed() {

        if (behavior != null) {
            if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                application.clearAllSelection();
                super.onBackPressed();
            }
        } else {
            application.clearAllSelection();
            super.onBackPressed();
        }

    }

    /**
     * Closes the screen on any dialog button.
     */
    class FinishDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    }

    /**
     * Runs Glide's disk cache clearing on a background thread, as Glide requires.
     */
    class DiskCacheClearThread extends Thread {
        @Override
        public void run() {
            Glide.get(activity).clearDiskCache();
        }
    }

    /**
     * Drives the preview loop: run shows one step and reposts itself while not paused, and play,
     * pause and stop keep the music, the overlay clip, the queued tick and the play icon in step.
     */
    class PlaybackRunnable implements Runnable {

        ArrayList<ImageData> appList = new ArrayList<>();
        /**
         * Starts false, so before the first play a toggle tap counts as a pause.
         */
        boolean isPause = false;

        void setAppList(ArrayList<ImageData> list) {
            appList.clear();
            appList.addAll(list);
        }

        @Override
        public void run() {
            displayImage();
            if (!isPause) {
                // Each frame stays up for round(seconds * 50) ms before the next tick, e.g. 100 ms
                // at 2.0 seconds. pause removes the queued tick, and a paused runnable does not
                // repost itself, so that ends the loop.
                handler.postDelayed(playbackRunnable, Math.round(seconds * 50));
            }
        }

        public boolean isPause() {
            return isPause;
        }

        /**
         * Clears the flag, starts the music only if the loader is hidden, starts the overlay,
         * schedules the first tick and fades the play icon out. It also restarts rendering when
         * the service has finished, covering frames cleared by reset.
         */
        public void play() {
            isPause = false;
            playMusic();

            try {
                alphaMovieView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The first frame comes one delay later; run keeps the chain going from there.
            handler.postDelayed(playbackRunnable, Math.round(seconds * 50));

            // A 500 ms fade; fillAfter holds the final alpha and HideAnimationListener makes the
            // icon invisible when it ends.
            Animation outAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAnimation.setDuration(500);
            outAnimation.setFillAfter(true);
            outAnimation.setAnimationListener(new HideAnimationListener());
            ivPlayPause.startAnimation(outAnimation);

            application.isEditModeEnable = false;

            if (ImageCreatorService.isImageComplate) {
                Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                intent.putExtra("selected_theme", application.getCurrentTheme());
                startService(intent);
            }

        }

        /**
         * Raises the flag, stops the chain, pauses the music and overlay, and fades the play icon
         * back in.
         */
        public void pause() {
            isPause = true;
            // The queued tick goes too, so a play before it was due starts the only chain.
            handler.removeCallbacks(playbackRunnable);
            pauseMusic();

            try {
                alphaMovieView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Animation inAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAnimation.setDuration(500);
            inAnimation.setFillAfter(true);
            ivPlayPause.startAnimation(inAnimation);
            inAnimation.setAnimationListener(new ShowAnimationListener());
        }

        /**
         * Rewinds everything: the overlay is stopped and, since a stopped MediaPlayer cannot start
         * again without a new prepare, reinitMusic builds a fresh player. Setting progress to 0
         * also passes through onProgressChanged, which sets imageIndex to 0 again.
         */
        public void stop() {
            pause();
            try {
                alphaMovieView.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageIndex = 0;
            if (mPlayer != null) mPlayer.stop();
            reinitMusic();
            mSeekBarPLay.setProgress(imageIndex);
        }

        /**
         * Shows the icon as the fade-out starts so it is seen, then hides it once the fade has
         * ended.
         */
        class HideAnimationListener implements Animation.AnimationListener {

            @Override
            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivPlayPause.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        /**
         * Makes the icon visible as the fade-in starts; nothing happens at the end, so it stays on
         * screen.
         */
        class ShowAnimationListener implements Animation.AnimationListener {

            @Override
            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

    }

    /**
     * Posted 1000 ms after stopService on request 102. It empties the frame list, clears isBreak,
     * sets min_pos to Integer.MAX_VALUE and starts the service again with the current theme.
     */
    class RestartServiceRunnable implements Runnable {

        @Override
        public void run() {
            AppController.isBreak = false;
            AppController.videoImages.clear();
            application.min_pos = Integer.MAX_VALUE;
            Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
            intent.putExtra("selected_theme", application.getCurrentTheme());
            startService(intent);
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * With no music data, the existing player reference is kept as it is; otherwise the player it
     * replaces is released.
     */
    private void reinitMusic() {
        // Called on the UI thread, from PlayRunnable and from stop.
        MusicData musicData = application.getMusicData();
        if (musicData != null) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            // The track path from MusicLoaderThread is turned into a Uri for the new player.
            mPlayer = MediaPlayer.create(this, Uri.parse(musicData.track_data));
            // Looping lets the music run through slideshows longer than the track, which is what
            // the modulo in seekMediaPlayer assumes.
            mPlayer.setLooping(true);
            try {
                mPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Preparing a player blocks, so it runs on a new thread; a new thread is started on every
     * call.
     */
    public void loadMusic() {
        MusicLoaderThread thread = new MusicLoaderThread();
        thread.start();
    }

    /**
     * Held back while the loader is visible; displayImage starts the player instead once the
     * loader goes.
     */
    private void playMusic() {
        if (llViewLoader.getVisibility() != View.VISIBLE) {
            if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.start();
            }
        }
    }

    /**
     * Only a playing player is paused, so calling this twice or with no player does nothing.
     */
    private void pauseMusic() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Checks that myAudioPath can be prepared, then publishes it as the app's music data. On any
     * exception the previous music data is left in place and the error is printed; PlayRunnable
     * runs either way, so playback starts with whatever player reinitMusic ends up with, or
     * silently if there is none.
     */
    class MusicLoaderThread extends Thread {
        @Override
        public void run() {
            try {

                // prepare is synchronous and blocks this thread until the source is read.
                MediaPlayer probePlayer = new MediaPlayer();
                probePlayer.setDataSource(myAudioPath);
                probePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                probePlayer.prepare();

                final MusicData musicData = new MusicData();
                musicData.track_data = myAudioPath;
                probePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        musicData.track_duration = player.getDuration();
                        player.stop();
                    }
                });

                musicData.track_Title = "audio";

                // Published before the hop to the UI thread, so reinitMusic reads the new data.
                application.setMusicData(musicData);
                // The probe player is done with; playback builds its own in reinitMusic.
                probePlayer.release();

            } catch (Exception e) {
                System.out.println("audioErrr..." + e.toString());
            }
            // The hop is needed because reinitMusic and play touch views, the handler and the
            // animation.
            runOnUiThread(new PlayRunnable());
        }

        class PlayRunnable implements Runnable {
            @Override
            public void run() {
                reinitMusic();
                playbackRunnable.play();
            }
        }
    }

    /**
     * One callback, run by videoService after a category's list has been parsed and filled.
     */
    public interface ServiceDataLoaded {
        void onDataLoaded();
    }

    /**
     * Every LinearLayout child of both category containers gets this activity as its click
     * listener, so each tile's id lands in onClick; only the container matching
     * AppController.videoType is shown.
     */
    public void bindCategory() {

        llSpectrum = findViewById(R.id.llSpectrum);
        llLoveSpectrum = findViewById(R.id.llLoveSpectrum);
        llBirthdaySpectrum = findViewById(R.id.llBirthdaySpectrum);
        llBgmSpectrum = findViewById(R.id.llBgmSpectrum);
        llEnglishSpectrum = findViewById(R.id.llEnglishSpectrum);
        llTamilSpectrum = findViewById(R.id.llTamilSpectrum);
        llSadSpectrum = findViewById(R.id.llSadSpectrum);
        llDevotionalSpectrum = findViewById(R.id.llDevotionalSpectrum);
        llHindiSpectrum = findViewById(R.id.llHindiSpectrum);

        llLyrical = findViewById(R.id.llLyrical);
        llLoveLyrical = findViewById(R.id.llLoveLyrical);
        llBirthdayLyrical = findViewById(R.id.llBirthdayLyrical);
        llPunjabiLyrical = findViewById(R.id.llPunjabiLyrical);
        llEnglishLyrical = findViewById(R.id.llEnglishLyrical);
        llGujaratiLyrical = findViewById(R.id.llGujaratiLyrical);
        llTamilLyrical = findViewById(R.id.llTamilLyrical);
        llSadLyrical = findViewById(R.id.llSadLyrical);
        llFestivalLyrical = findViewById(R.id.llFestivalLyrical);
        llHindiLyrical = findViewById(R.id.llHindiLyrical);
        llDevotionalLyrical = findViewById(R.id.llDevotionalLyrical);

        for (int i = 0; i < llSpectrum.getChildCount(); i++) {
            View view = llSpectrum.getChildAt(i);
            if (view instanceof LinearLayout) {
                view.setOnClickListener(this);
            }
        }

        for (int i = 0; i < llLyrical.getChildCount(); i++) {
            View view = llLyrical.getChildAt(i);
            if (view instanceof LinearLayout) {
                view.setOnClickListener(this);
            }
        }

        if (AppController.videoType == VideoType.SPECTRUM) {
            llSpectrum.setVisibility(View.VISIBLE);
            llLyrical.setVisibility(View.GONE);
        } else {
            llSpectrum.setVisibility(View.GONE);
            llLyrical.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Tile references kept so onClick can pass the tapped tile to setCategoryBackground, which
     * compares by reference.
     */
    private LinearLayout llSpectrum, llLoveSpectrum, llBirthdaySpectrum, llBgmSpectrum, llEnglishSpectrum, llTamilSpectrum,
            llSadSpectrum, llDevotionalSpectrum, llHindiSpectrum, llLyrical, llLoveLyrical, llBirthdayLyrical, llPunjabiLyrical,
            llEnglishLyrical, llGujaratiLyrical, llTamilLyrical, llSadLyrical, llFestivalLyrical, llHindiLyrical, llDevotionalLyrical;

    /**
     * Walks only the container for the current videoType; each tile's first child must be an
     * ImageView, as it is cast without a check. The tile identical to selectedTile gets
     * ic_box_pink and every other tile ic_box_black.
     */
    public void setCategoryBackground(LinearLayout selectedTile) {
        if (AppController.videoType == VideoType.SPECTRUM) {
            for (int i = 0; i < llSpectrum.getChildCount(); i++) {
                View view = llSpectrum.getChildAt(i);
                if (view instanceof LinearLayout) {
                    ImageView imageView = (ImageView) ((LinearLayout) view).getChildAt(0);
                    if (view == selectedTile) {
                        imageView.setBackground(getResources().getDrawable(R.drawable.ic_box_pink));
                    } else {
                        imageView.setBackground(getResources().getDrawable(R.drawable.ic_box_black));
                    }
                }
            }
        } else {
            for (int i = 0; i < llLyrical.getChildCount(); i++) {
                View view = llLyrical.getChildAt(i);
                if (view instanceof LinearLayout) {
                    ImageView imageView = (ImageView) ((LinearLayout) view).getChildAt(0);
                    if (view == selectedTile) {
                        imageView.setBackground(getResources().getDrawable(R.drawable.ic_box_pink));
                    } else {
                        imageView.setBackground(getResources().getDrawable(R.drawable.ic_box_black));
                    }
                }
            }
        }
    }

    /**
     * Fetches one category's list, fills catArray with VideoDetails, marks it loaded through the
     * listener, shuffles it and shows it in the effect list. A progress dialog stays up until the
     * response is handled, and any failure closes it and shows the server error dialog.
     */
    public void videoService(final String category, final ArrayList<VideoDetails> catArray, final ServiceDataLoaded listener) {
        // The listener is also kept in a field; the callback below uses the parameter.
        this.listener = listener;
        // Emptied before the request, so on any failure the cached list stays empty and, with its
        // flag unset, the next tap fetches again.
        catArray.clear();
        Methods.progressDialogShow(activity);
        // The same category string goes to the spectrum or lyrical API depending on the video
        // type.
        String api = AppController.videoType == VideoType.SPECTRUM ? SplashActivity.spectrumVideoApi : SplashActivity.lyricalVideoApi;
        SplashActivity.retrofitInterface.postSpectrumVideoApi(api, category).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    System.out.println("HHH..." + response);
                    // Retrofit gives a null body for an unsuccessful response, and a response
                    // without a "data" array fails at its length; both end in the catch and the
                    // error dialog.
                    JSONObject object = new JSONObject(response.body().string());
                    JSONArray dataArray = object.optJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        object = dataArray.optJSONObject(i);

                        // optString gives an empty string for a missing key, so entries without a
                        // field are still added.
                        String videourl = object.optString("videourl");
                        String thumburl = object.optString("thumburl");
                        String webm = object.optString("webm");

                        VideoDetails details = new VideoDetails();
                        details.setVideoUrl(videourl);
                        details.setThumbUrl(thumburl);
                        details.setWebmUrl(webm);
                        // Each item's name is derived from its webm URL.
                        details.setName(Methods.getVideoNameFromUrl(webm));

                        catArray.add(details);
                    }

                    // The loaded flag is set before the shuffle and adapter, so it stays set even
                    // if building the adapter fails.
                    listener.onDataLoaded();

                    Collections.shuffle(catArray);

                    EffectAdapter effectAdapter = new EffectAdapter(activity, catArray, new EffectAdapter.CustomItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            try {
                                alphaMovieView.setVideoFromUri(activity, Uri.fromFile(new File(AppController.videoPath)));
                                reset();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mRecyclerViewEffect.setAdapter(effectAdapter);
                    // Closed on the success path here and on both failure paths below.
                    Methods.progressDialogClose();
                } catch (Exception e) {
                    Methods.progressDialogClose();
                    Methods.dialogServerError(activity);
                    System.out.println("Errr...1-->" + e.toString());
                }
            }

            // Network or conversion failure: nothing is added and the flag stays unset.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Methods.progressDialogClose();
                Methods.dialogServerError(activity);
                System.out.println("Errr...2-->" + t.toString());
            }
        });
    }

    /**
     * Pauses playback whenever a sheet reaches the expanded state; other states, including hidden,
     * change nothing, so playback does not resume on its own.
     */
    class BottomSheetStateListener extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                if (!playbackRunnable.isPause()) {
                    playbackRunnable.pause();
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    }
}

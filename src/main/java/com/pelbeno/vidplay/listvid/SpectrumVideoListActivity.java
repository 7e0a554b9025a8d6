/*
 * Shows one category's videos from Methods.firebaseParticle in a shuffled vertical list that keeps
 * growing as the user scrolls; each item opens a preview screen. onCreate starts a Facebook
 * interstitial, reads the category extra, shows a progress dialog and hands a listener to the
 * loader. Records collect in onDataLoading, and onDataLoaded closes the dialog, attaches the
 * adapter and installs the scroll listener. Each load-more reshuffles the same list and doubles it
 * in place. Leaving the screen cancels PRDownloader downloads.
 */
package com.pelbeno.vidplay.listvid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Adapter.VideoAdapter;
import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VidPlay.VideoPreviewActivity;
import com.pelbeno.vidplay.VideoStatus.CommonData.ContinueScrollRecyclerView;
import com.downloader.PRDownloader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;

public class SpectrumVideoListActivity extends AppCompatActivity {

    private Activity activity;
    private String category;

    /**
     * Shared by the loader callbacks, the adapter, the item click handler and the load-more step,
     * which grows it in place.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();

    private VideoAdapter videoAdapter;
    private RecyclerView rvVideoData;
    private LinearLayoutManager linearLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spectrum_video_list);

        activity = SpectrumVideoListActivity.this;

        facebookInterstitialads();

        Bundle extras = getIntent().getExtras();
        // A "category" extra is required; it becomes the toolbar title and selects the data
        // loaded.
        category = extras.getString("category");

        Methods.toolbar(activity,category);


        rvVideoData = findViewById(R.id.rvVideoData);


        Methods.progressDialogShow(activity);

        Methods.firebaseParticle(activity, category, new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                VideoDetails videoDetails = new VideoDetails();

                // Each record needs name, thumbUrl, videoUrl and webmUrl children, read as
                // strings.
                videoDetails.setName(dataSnapshot.child("name").getValue().toString());
                videoDetails.setThumbUrl(dataSnapshot.child("thumbUrl").getValue().toString());
                videoDetails.setVideoUrl(dataSnapshot.child("videoUrl").getValue().toString());
                videoDetails.setWebmUrl(dataSnapshot.child("webmUrl").getValue().toString());

                list.add(videoDetails);
            }

            @Override
            public void onDataLoaded() {

                Methods.progressDialogClose();

                // Kept in a field because the scroll listener below is built on this same layout
                // manager.
                linearLayoutManager = new LinearLayoutManager(activity);
                rvVideoData.setLayoutManager(linearLayoutManager);
                // One shuffle before the first display; positions from clicks refer to the list as
                // it stands when tapped.
                Collections.shuffle(list);
                videoAdapter = new VideoAdapter(activity, list,"Facebook", new VideoAdapter.CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent = new Intent(activity, VideoPreviewActivity.class);
                        // "%20" has no regex metacharacters, so "Song%20Two" becomes "Song Two"
                        // for the preview title.
                        intent.putExtra("name", list.get(position).getName().replaceAll("%20"," "));
                        intent.putExtra("videoUrl", list.get(position).getVideoUrl());
                        intent.putExtra("webmUrl", list.get(position).getWebmUrl());
                        startActivity(intent);
                    }
                });
                rvVideoData.setAdapter(videoAdapter);

                // Endless scrolling: reshuffle and append the same videos again
                rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int currentPage) {
                        // A scroll callback may run inside the list's layout pass, where a change
                        // is not laid out, so the change waits for the next message.
                        rvVideoData.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reorders the whole list, including rows already on screen, before the
                                // append; every row is then rebound to its new item.
                                Collections.shuffle(list);
                                // Appends a copy of the current contents, doubling the size: 10
                                // records give 20 rows after the first load-more and 40 after the
                                // second. The same VideoDetails objects then appear more than
                                // once.
                                list.addAll(list);
                                videoAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });
    }

    private void facebookInterstitialads() {
        // Shows the interstitial from onAdLoaded as soon as loading finishes; errors and other
        // events are ignored.
        final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebookInterstitialAd));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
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
        };

        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels all PRDownloader downloads whenever the activity is paused, not only when it
        // finishes.
        PRDownloader.cancelAll();
    }
}

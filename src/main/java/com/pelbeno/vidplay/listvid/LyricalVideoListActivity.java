/*
 * Shows the videos of one category, read through Methods.firebaseParticle, shuffled in a vertical
 * list whose items open a preview screen. onCreate starts an AdMob interstitial, reads the
 * category extra for the toolbar title and the query, shows a progress dialog and then waits.
 * onDataLoading adds one VideoDetails per record, and onDataLoaded closes the dialog, shuffles the
 * list and attaches the adapter. Leaving the screen cancels PRDownloader downloads.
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
import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;

public class LyricalVideoListActivity extends AppCompatActivity {

    private Activity activity;
    private String category;

    /**
     * Filled record by record by the Firebase listener; the adapter and item clicks read it only
     * after onDataLoaded.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();

    private VideoAdapter videoAdapter;
    private RecyclerView rvVideoData;
    private LinearLayoutManager linearLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrical_video_list);

        activity = LyricalVideoListActivity.this;

        admobInterstitialAds();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a "category" extra; it names both the toolbar title and
        // the data set loaded.
        category = extras.getString("category");

        Methods.toolbar(activity,category);


        rvVideoData = findViewById(R.id.rvVideoData);


        Methods.progressDialogShow(activity);

        Methods.firebaseParticle(activity, category, new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot dataSnapshot) {
                // Each record is expected to hold name, thumbUrl, videoUrl and webmUrl children,
                // read as strings.
                VideoDetails videoDetails = new VideoDetails();

                videoDetails.setName(dataSnapshot.child("name").getValue().toString());
                videoDetails.setThumbUrl(dataSnapshot.child("thumbUrl").getValue().toString());
                videoDetails.setVideoUrl(dataSnapshot.child("videoUrl").getValue().toString());
                videoDetails.setWebmUrl(dataSnapshot.child("webmUrl").getValue().toString());

                list.add(videoDetails);
            }

            @Override
            public void onDataLoaded() {

                // Closes the dialog opened before the load started. The layout manager and adapter
                // are set only here, so the list stays empty until all records have arrived.
                Methods.progressDialogClose();

                linearLayoutManager = new LinearLayoutManager(activity);
                rvVideoData.setLayoutManager(linearLayoutManager);
                // Shuffled once, so each visit shows the category in a new order; click positions
                // index the shuffled list.
                Collections.shuffle(list);
                videoAdapter = new VideoAdapter(activity, list,"Facebook", new VideoAdapter.CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent = new Intent(activity, VideoPreviewActivity.class);
                        // Turns encoded spaces back into spaces for the title, as in "My%20Song"
                        // to "My Song"; "%20" holds no regex metacharacters, so replaceAll matches
                        // it literally.
                        intent.putExtra("name", list.get(position).getName().replaceAll("%20"," "));
                        intent.putExtra("videoUrl", list.get(position).getVideoUrl());
                        intent.putExtra("webmUrl", list.get(position).getWebmUrl());
                        startActivity(intent);
                    }
                });
                rvVideoData.setAdapter(videoAdapter);
            }
        });
    }

    private void admobInterstitialAds() {
        try {
            // Shows the interstitial from onAdLoaded as soon as it is ready; failures and other
            // events are ignored, and exceptions during setup are only printed.
            final InterstitialAd mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all PRDownloader downloads whenever the screen leaves the foreground.
        PRDownloader.cancelAll();
    }
}

/*
 * Lists the MP4 files found anywhere under the directory that Methods.getDirectory returns for
 * "Videos", and opens a tapped one in the video player. onCreateView starts a Facebook
 * interstitial load, binds the views, builds the adapter over the list field and then calls
 * videoData. videoData walks the directory tree through findVideos, turns each path into a
 * VideoDetails entry and attaches the adapter. The adapter must exist before videoData runs, since
 * videoData sets it on the RecyclerView.
 */
package com.pelbeno.vidplay.createdatal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Adapter.VideoAdapter;
import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VidPlay.VideoPlayerActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ParticleCreationFragment extends Fragment {

    private Activity activity;

    /**
     * Absolute paths gathered by findVideos; cleared and refilled on every videoData call.
     */
    private ArrayList<String> videoList = new ArrayList<>();
    /**
     * Rows shown by the adapter, built from videoList in reverse order; the adapter and the click
     * listener read this same object.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();

    private VideoAdapter videoAdapter;
    private RecyclerView rvVideoData;
    private LinearLayoutManager linearLayoutManager;

    private LinearLayout llEmpty;

    private Intent intent;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_particle_creation, container, false);

        activity = getActivity();

        facebookInterstitialads();

        llEmpty = view.findViewById(R.id.llEmpty);
        rvVideoData = view.findViewById(R.id.rvVideoData);

        linearLayoutManager = new LinearLayoutManager(activity);
        rvVideoData.setLayoutManager(linearLayoutManager);
        videoAdapter = new VideoAdapter(activity, list,"Facebook", new VideoAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                // Passes the local file path rather than a remote URL, since every entry here
                // comes from the file scan.
                intent.putExtra("videoPath",list.get(position).getVideoUrl());
                startActivity(intent);
            }
        });
        videoData();

        return view;
    }

    /**
     * Loads an interstitial with the ad unit id from resources and shows it from onAdLoaded, so it
     * appears as soon as loading finishes; load errors reach only the empty onError.
     */
    private void facebookInterstitialads() {
        final InterstitialAd interstitialAd = new InterstitialAd(activity, activity.getResources().getString(R.string.facebookInterstitialAd));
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

    public void videoData() {
        try {
            // A view made again on this instance scans anew, so both lists start empty.
            videoList.clear();
            list.clear();
            findVideos(new File(Methods.getDirectory("Videos")), videoList);

            for (int i = 0; i < videoList.size(); i++) {

                String videoPath = videoList.get(i);

                VideoDetails videoDetails = new VideoDetails();

                videoDetails.setName(getFileNameFromPath(videoPath));
                // The local path fills the thumbnail, video and webm fields alike, as no separate
                // thumbnail or webm file is looked for.
                videoDetails.setThumbUrl(videoPath);
                videoDetails.setVideoUrl(videoPath);
                videoDetails.setWebmUrl(videoPath);

                list.add(videoDetails);
            }
            Collections.reverse(list);
            rvVideoData.setAdapter(videoAdapter);
            // With no files, the empty-state layout takes the list's place; any exception during
            // the scan is only printed.
            if (list.size() == 0) {
                llEmpty.setVisibility(View.VISIBLE);
                rvVideoData.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            System.out.println("HHH..." + e.toString());
        }
    }

    /**
     * Depth-first walk that appends every file path containing ".mp4"; the match is case-sensitive
     * and checks the whole path, not just the extension. If listFiles returns null, as for an
     * unreadable directory, the loop throws and the catch ends only that directory's scan, while
     * the caller's loop goes on.
     */
    void findVideos(File file, ArrayList<String> videoList) {
        try {
            for (File singleFile : file.listFiles()) {
                if (singleFile.isDirectory()) {
                    findVideos(singleFile, videoList);
                } else {
                    if (singleFile.getAbsolutePath().contains(".mp4")) {
                        videoList.add(singleFile.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips the folders and the last extension: "/x/Videos/clip.v2.mp4" gives "clip.v2". A dot at
     * position 0 is kept, so ".mp4" stays ".mp4", and a name without a dot is returned whole.
     */
    public String getFileNameFromPath(String path) {
        String name = path.substring(path.lastIndexOf("/")+1);
        int pos = name.lastIndexOf(".");
        if (pos > 0) {
            name = name.substring(0, pos);
        }
        return name;
    }

}

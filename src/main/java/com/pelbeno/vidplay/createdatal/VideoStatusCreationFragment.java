/*
 * Lists the MP4 files found under Methods.rootDir in a two-column grid with periodic full-width
 * rows. onCreateView sets up the grid and builds the VideoStatusAdapter over the list field.
 * videoData then scans the tree with findVideos, builds one VideoDetails per path, reverses the
 * order and attaches the adapter.
 */
package com.pelbeno.vidplay.createdatal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VideoStatus.Adapter.VideoStatusAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class VideoStatusCreationFragment extends Fragment {

    private Activity activity;

    private ArrayList<String> videoList = new ArrayList<>();
    private ArrayList<VideoDetails> list = new ArrayList<>();

    private VideoStatusAdapter verticalVideoAdapter;
    private RecyclerView rvVideoData;
    private GridLayoutManager gridLayoutManager;

    private LinearLayout llEmpty;

    private Intent intent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_status_creation, container, false);

        activity = getActivity();

        llEmpty = view.findViewById(R.id.llEmpty);
        rvVideoData = view.findViewById(R.id.rvVideoData);

        // Ten spans let each row hold either two cells of five or one cell of ten.
        gridLayoutManager = new GridLayoutManager(activity, 10);
        // Every ninth item spans the full width, the rest take half
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 to 7 fill four rows of two, 8 takes a whole row, 9 to 16 fill the
                // next four rows, 17 takes a row, and so on.
                return position % 9 == 8 ? 10 : 5;
            }
        });

        rvVideoData.setLayoutManager(gridLayoutManager);

        verticalVideoAdapter = new VideoStatusAdapter(activity,list);

        videoData();

        return view;
    }

    public void videoData() {

        try {
            // A view made again on this instance scans anew, so both lists start empty.
            videoList.clear();
            list.clear();
            // Unlike the particle list, this scans from Methods.rootDir, and no webm field is set
            // on the entries.
            findVideos(new File(String.valueOf(Methods.rootDir)), videoList);

            for (int i = 0; i < videoList.size(); i++) {

                String videoPath = videoList.get(i);

                VideoDetails videoDetails = new VideoDetails();
                videoDetails.setName(getFileNameFromPath(videoPath));
                videoDetails.setVideoUrl(videoPath);
                videoDetails.setThumbUrl(videoPath);

                list.add(videoDetails);
            }
            Collections.reverse(list);
            rvVideoData.setAdapter(verticalVideoAdapter);
            // When no files are found, the empty-state layout is shown instead of the grid; a scan
            // failure is only printed.
            if (list.size() == 0) {
                llEmpty.setVisibility(View.VISIBLE);
                rvVideoData.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            System.out.println("HHH..." + e.toString());
        }


    }

    /**
     * Same depth-first walk as in the particle list: paths containing ".mp4" anywhere are kept,
     * and a directory whose listFiles call fails ends only its own branch.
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
     * "/root/a/b.mp4" gives "b"; a name whose only dot is its first character, such as ".mp4", is
     * returned unchanged.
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

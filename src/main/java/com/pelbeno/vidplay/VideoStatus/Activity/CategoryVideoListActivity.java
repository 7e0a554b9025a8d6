/*
 * Shows the videos under one Firebase video-status node as a grid. onCreate sets the toolbar
 * title, opens the progress dialog and starts a one-shot read. Each child of the node becomes a
 * VideoDetails appended to list. Once every child has arrived, the dialog is closed and
 * setRecyclerView builds the layout manager and the adapter over that finished list, so the grid
 * stays empty until loading ends.
 */
package com.pelbeno.vidplay.VideoStatus.Activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VideoStatus.Adapter.VideoStatusAdapter;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

/**
 * Grid of the videos under the node named by the "category" extra, which is also the title.
 */
public class CategoryVideoListActivity extends AppCompatActivity {

    private Activity activity;
    private String category;

    private ArrayList<VideoDetails> list = new ArrayList<>();

    private VideoStatusAdapter videoAdapter;
    private RecyclerView rvVideoData;
    private GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_video_list);

        activity = this;

        // The activity has to be started with a "category" extra, because getExtras() is read
        // without a null check.
        category = getIntent().getExtras().getString("category");

        Methods.toolbar(activity, category);

        rvVideoData = findViewById(R.id.rvVideoData);

        Methods.progressDialogShow(activity);
        Methods.firebaseVideoStatus(activity, category, new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot ds) {
                VideoDetails details = new VideoDetails();
                // Each child is expected to hold name, thumbUrl and videoUrl values. Here
                // getValue() is converted with toString() directly.
                details.setName(ds.child("name").getValue().toString());
                details.setThumbUrl(ds.child("thumbUrl").getValue().toString());
                details.setVideoUrl(ds.child("videoUrl").getValue().toString());
                list.add(details);
            }

            @Override
            public void onDataLoaded() {
                // This runs only after the last onDataLoading call, so list is complete by the
                // time the adapter is created.
                Methods.progressDialogClose();
                setRecyclerView();
            }
        });
    }

    public void setRecyclerView() {
        // Eight spans: regular items take 4, two per row; every seventh item takes the whole row.
        gridLayoutManager = new GridLayoutManager(activity, 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // For example, positions 0 to 5 fill three rows of two, position 6 takes a row
                // alone, 7 to 12 pair up again and 13 is full-width.
                if (pos % 7 == 6) {
                    return 8;
                }
                return 4;
            }
        });
        rvVideoData.setLayoutManager(gridLayoutManager);

        videoAdapter = new VideoStatusAdapter(activity, list);
        rvVideoData.setAdapter(videoAdapter);
    }
}

/*
 * Shows the videos under the Trending node of the Firebase database in a grid. Each time a view is
 * made, it clears the field list and refills it from that node. When the read ends,
 * setRecyclerView shuffles the list and builds the grid, the back-to-top button and the repeating
 * load-more on that same list object.
 */
package com.pelbeno.vidplay.VideoStatus.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VideoStatus.Adapter.VideoStatusAdapter;
import com.pelbeno.vidplay.VideoStatus.CommonData.ContinueScrollRecyclerView;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class TrendingVideoFragment extends Fragment {

    private Activity activity;
    private RecyclerView rvVideoData;
    private ImageView imgTop;
    /**
     * Holds the fetched videos. The adapter is built on this object, and load-more appends to it.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();
    private VideoStatusAdapter videoAdapter;
    private GridLayoutManager gridLayoutManager;
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trending_video, container, false);
        activity = getActivity();

        rvVideoData = view.findViewById(R.id.rvVideoData);
        imgTop = view.findViewById(R.id.imgTop);

        // The dialog stays open until every child of the node has been read.
        Methods.progressDialogShow(activity);
        // A view made again on this instance fetches the node anew, so the list starts empty.
        list.clear();
        Methods.firebaseVideoStatus(activity, "Trending", new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot ds) {
                VideoDetails details = new VideoDetails();
                // Each child must carry name, thumbUrl and videoUrl. Firebase returns null for a
                // missing value, and toString on it throws.
                details.setName(ds.child("name").getValue().toString());
                details.setThumbUrl(ds.child("thumbUrl").getValue().toString());
                details.setVideoUrl(ds.child("videoUrl").getValue().toString());
                list.add(details);
            }

            @Override
            public void onDataLoaded() {
                Methods.progressDialogClose();
                // This runs only after the whole node is read, so the grid starts complete.
                setRecyclerView(list);
            }
        });

        return view;
    }

    public void setRecyclerView(Collection<? extends VideoDetails> videoList) {
        // Eight spans with items four spans wide give two videos per row.
        gridLayoutManager = new GridLayoutManager(activity, 8);

        // Every seventh item takes the full row width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // For example, positions 0 to 5 form three rows of two, 6 fills a row alone, and 7
                // to 12 repeat.
                if (pos % 7 == 6) {
                    return 8;
                }
                return 4;
            }
        });
        rvVideoData.setLayoutManager(gridLayoutManager);

        rvVideoData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hidden only while item 0 is fully in view. If no item is fully visible the
                // position is -1, so the button shows.
                int visibility = gridLayoutManager.findFirstCompletelyVisibleItemPosition() != 0 ? View.VISIBLE : View.GONE;
                imgTop.setVisibility(visibility);
            }
        });

        // This fills the single listener slot, apart from the one added above, so both run on each
        // scroll.
        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A scroll callback may run inside the list's layout pass, where a change is not
                // laid out, so the change waits for the next message.
                rvVideoData.post(new Runnable() {
                    @Override
                    public void run() {
                        // videoList is the same list object, so this appends its current
                        // contents again: 10 items become 20. The adapter is told of
                        // the whole appended range.
                        int start = list.size();
                        list.addAll(videoList);
                        videoAdapter.notifyItemRangeInserted(start, list.size() - start);
                    }
                });
            }
        });

        imgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scroll animates to the top, and the onScrolled listener above then hides the
                // button.
                rvVideoData.smoothScrollToPosition(0);
            }
        });

        // The shuffle runs once, before the adapter exists, so each visit shows a new order.
        Collections.shuffle(list);
        videoAdapter = new VideoStatusAdapter(activity, list);
        rvVideoData.setAdapter(videoAdapter);
    }
}

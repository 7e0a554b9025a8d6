/*
 * Shows the videos of the first category from the Firebase database in a grid, with a horizontal
 * row of category names above it. The names are static state on SplashActivity and are fetched
 * from the CategoryList node only while its flag is unset. The flag is set after that fetch ends,
 * and only then does loadData run. loadData fills the field list from the first category's node
 * and hands it to setRecyclerView, which builds the grid, the back-to-top button and the repeating
 * load-more.
 */
package com.pelbeno.vidplay.VideoStatus.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Activity.SplashActivity;
import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VideoStatus.Adapter.CategoryListAdapter;
import com.pelbeno.vidplay.VideoStatus.Adapter.VideoStatusAdapterAdmob;
import com.pelbeno.vidplay.VideoStatus.CommonData.ContinueScrollRecyclerView;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class CategoryVideoFragment extends Fragment {

    private Activity activity;
    private RecyclerView rvCategoryList, rvVideoData;
    private ImageView imgTop;
    /**
     * Holds the fetched videos. The adapter is built on this same object, and load-more appends to
     * it.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();
    private CategoryListAdapter categoryListAdapter;
    private VideoStatusAdapterAdmob videoAdapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_video, container, false);
        activity = getActivity();

        rvCategoryList = view.findViewById(R.id.rvCategoryList);
        rvVideoData = view.findViewById(R.id.rvVideoData);
        imgTop = view.findViewById(R.id.imgTop);

        // The flag is static, so once one fetch has finished, later views reuse the names without
        // a request.
        if (!SplashActivity.isCategoryListLoaded) {
            Methods.progressDialogShow(activity);
            Methods.firebaseVideoStatus(activity, "CategoryList", new Methods.FirebaseListener() {
                @Override
                public void onDataLoading(DataSnapshot ds) {
                    // Each child must carry a name. Firebase returns null for a missing value, and
                    // toString on it throws.
                    SplashActivity.listCategory.add(ds.child("name").getValue().toString());
                }

                @Override
                public void onDataLoaded() {
                    // This dialog closes before loadData opens its own.
                    Methods.progressDialogClose();
                    SplashActivity.isCategoryListLoaded = true;
                    loadData();
                }
            });
        } else {
            loadData();
        }

        return view;
    }

    public void loadData() {
        linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rvCategoryList.setLayoutManager(linearLayoutManager);
        categoryListAdapter = new CategoryListAdapter(activity, SplashActivity.listCategory);
        rvCategoryList.setAdapter(categoryListAdapter);

        Methods.progressDialogShow(activity);
        list.clear();
        // Only the first name is fetched, so listCategory needs at least one entry or get(0)
        // throws.
        Methods.firebaseVideoStatus(activity, SplashActivity.listCategory.get(0), new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot ds) {
                VideoDetails details = new VideoDetails();
                details.setName(ds.child("name").getValue().toString());
                details.setThumbUrl(ds.child("thumbUrl").getValue().toString());
                details.setVideoUrl(ds.child("videoUrl").getValue().toString());
                // loadData empties the field first, so each call shows the videos once.
                list.add(details);
            }

            @Override
            public void onDataLoaded() {
                // The grid is built only after the whole node has been read, so it starts with
                // every video.
                setRecyclerView(list);
                Methods.progressDialogClose();
            }
        });
    }

    public void setRecyclerView(Collection<? extends VideoDetails> videoList) {
        // Eight spans with items four spans wide give two videos per row.
        gridLayoutManager = new GridLayoutManager(activity, 8);

        // Every seventh item takes the full row width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // For example, positions 0 to 5 fill three rows of two, 6 fills a row alone, and 7
                // to 12 repeat the pattern.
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
                // The button is hidden only while item 0 is fully in view. If no item is fully
                // visible the position is -1, so the button shows.
                int visibility = gridLayoutManager.findFirstCompletelyVisibleItemPosition() != 0 ? View.VISIBLE : View.GONE;
                imgTop.setVisibility(visibility);
            }
        });

        // This fills the single listener slot, apart from the listener added above, so both run on
        // each scroll.
        rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A scroll callback may run inside the list's layout pass, where a change is not
                // laid out, so the change waits for the next message.
                rvVideoData.post(new Runnable() {
                    @Override
                    public void run() {
                        // videoList is the same list object, so this appends its current
                        // contents again: 10 items become 20, in the same shuffled order. The
                        // adapter is told of the whole appended range.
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
                // The scroll animates to the top, and the onScrolled listener above then hides
                // this button.
                rvVideoData.smoothScrollToPosition(0);
            }
        });

        // The shuffle runs once, before the adapter exists, so each load shows a new order.
        Collections.shuffle(list);
        videoAdapter = new VideoStatusAdapterAdmob(activity, list);
        rvVideoData.setAdapter(videoAdapter);
    }
}

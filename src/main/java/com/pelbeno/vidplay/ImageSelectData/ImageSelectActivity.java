/*
 * Lets the user pick images for a video from device albums. The chosen set lives in the
 * AppController selection list rather than in this screen. Three RecyclerViews show the album
 * strip, the images of the current album and the selected images. Their adapter click callbacks
 * refresh one another and the "Image(N)" counter, so every view reads the same selection. A
 * vertical sliding panel holds the selected list, and its slide, expand and collapse callbacks
 * toggle a default view and the adapter's expanded mode. Next needs at least three images, and
 * back clears the selection only when the screen was not started from the preview.
 */
package com.pelbeno.vidplay.ImageSelectData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.ImageCreator.AlbumAdapter;
import com.pelbeno.vidplay.CommonClass.ImageCreator.EmptyRecyclerView;
import com.pelbeno.vidplay.CommonClass.ImageCreator.ExpandIconView;
import com.pelbeno.vidplay.CommonClass.ImageCreator.ImageAlbumAdapter;
import com.pelbeno.vidplay.CommonClass.ImageCreator.OnItemClickListner;
import com.pelbeno.vidplay.CommonClass.ImageCreator.SelectedImageAdapter;
import com.pelbeno.vidplay.CommonClass.ImageCreator.VerticalSlidingPanel;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;

/**
 * Activity which shows the albums and their images for selection.
 * Selected images are listed in a sliding panel.
 */

public class ImageSelectActivity extends AppCompatActivity implements VerticalSlidingPanel.PanelSlideListener, View.OnClickListener {
    /**
     * Horizontal album strip and three-column grid of the current album's images, both wired up in
     * init().
     */
    private RecyclerView mRecyclerViewAlbum, mRecyclerViewImageAlbum;

    private ImageAlbumAdapter albumImagesAdapter;
    private AlbumAdapter albumAdapter;

    // Adapter for selected images
    private SelectedImageAdapter selectedImageAdapter;
    // RecyclerView for selected images
    private EmptyRecyclerView rvSelectedImagesList;

    //VerticalSlidingPanel
    private VerticalSlidingPanel panel;
    /**
     * Shown while the panel is collapsed or slid below an offset of 0.005, and hidden once it
     * expands; see the panel callbacks.
     */
    private View parent;
    /**
     * Its fraction follows the panel slide offset, so the icon animates as the panel is dragged.
     */
    private ExpandIconView mExpandIconView;
    private TextView tvImageCount;
    private Button btnNext, btnClear;

    // Application class instance
    private AppController application;
    /**
     * Only the presence of this extra is checked, never its value.
     */
    public static final String EXTRA_FROM_PREVIEW = "extra_from_preview";
    public boolean isFromPreview = false;

    private Activity activity;

    /**
     * Set in onPause so that onResume refreshes the counter and lists only when returning to this
     * screen, not on the first resume after onCreate, where init() has already set the counter.
     */
    boolean isPause=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);

        activity=this;
        Methods.toolbar(activity,activity.getResources().getString(R.string.selectImage));

        // Every counter and list refresh in this screen reads the selection from this object.
        application = AppController.getContext();

        isFromPreview = getIntent().hasExtra(EXTRA_FROM_PREVIEW);

        // init() must run before addListner(), which registers callbacks on the adapters and on
        // btnClear, all created or looked up in init(); calling them the other way round would hit
        // null fields.
        init();
        addListner();
    }

    // Initializing the views
    private void init() {
        tvImageCount = findViewById(R.id.tvImageCount);
        mExpandIconView = findViewById(R.id.mExpandIconView);
        mRecyclerViewAlbum = findViewById(R.id.mRecyclerViewAlbum);
        mRecyclerViewImageAlbum = findViewById(R.id.mRecyclerViewImageAlbum);
        rvSelectedImagesList = findViewById(R.id.rvSelectedImagesList);
        panel = findViewById(R.id.overview_panel);
        panel.setEnableDragViewTouchEvents(true);
        panel.setDragView(findViewById(R.id.mRelativeLayout_panle_header));
        // This activity receives the slide, expand and collapse callbacks that drive the expand
        // icon, the default view and the selected list's expanded mode.
        panel.setPanelSlideListener(this);
        parent =  findViewById(R.id.mLinearLayoutDefault_Panel);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnClear = findViewById(R.id.btnClear);

        albumAdapter = new AlbumAdapter(this);
        albumImagesAdapter = new ImageAlbumAdapter(this);
        selectedImageAdapter = new SelectedImageAdapter(this);

        mRecyclerViewAlbum.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewAlbum.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewAlbum.setAdapter(albumAdapter);

        // Both the album images and the selected images use a three-column grid.
        mRecyclerViewImageAlbum.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        mRecyclerViewImageAlbum.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewImageAlbum.setAdapter(albumImagesAdapter);

        rvSelectedImagesList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        rvSelectedImagesList.setItemAnimator(new DefaultItemAnimator());
        rvSelectedImagesList.setAdapter(selectedImageAdapter);
        rvSelectedImagesList.setEmptyView(findViewById(R.id.mLinearLayoutList_Empty));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The counter shows the current selection size, e.g. "Image(4)" when four images are
        // already selected.
        tvImageCount.setText("Image("+String.valueOf(application.getSelectedImages().size())+")");
    }

    // Adding click listeners to the views
    private void addListner(){
        btnClear.setOnClickListener(this);
        albumAdapter.setOnItemClickListner(new OnItemClickListner<Object>() {
            @Override
            public void onItemClick(View v, Object item) {
                // When user selects an album, refresh the displayed images
                albumImagesAdapter.notifyDataSetChanged();
            }
        });

        albumImagesAdapter.setOnItemClickListner(new OnItemClickListner<Object>() {
            @Override
            public void onItemClick(View v, Object item) {
                // When an image is clicked, update the count and the selected list
                tvImageCount.setText("Image("+String.valueOf(application.getSelectedImages().size())+")");
                selectedImageAdapter.notifyDataSetChanged();
            }
        });

        selectedImageAdapter.setOnItemClickListner(new OnItemClickListner<Object>() {
            @Override
            public void onItemClick(View v, Object item) {
                // When a selected image is clicked, update the count and the image list
                tvImageCount.setText("Image("+String.valueOf(application.getSelectedImages().size())+")");
                // The album grid is redrawn as well, so a change made from the panel list also
                // shows in the grid.
                albumImagesAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume; refreshes only after the screen was paused, since another
        // screen may have changed the shared selection.
        if (isPause)
        {
            isPause=false;
            tvImageCount.setText("Image("+String.valueOf(application.getSelectedImages().size())+")");
            albumImagesAdapter.notifyDataSetChanged();
            selectedImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause=true;
    }

    // Opens the preview screen
    private void loadImageEdit() {
        // The intent carries no extras.
        startActivity(new Intent(this, ImagePreviewActivity.class));
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (mExpandIconView != null) {
            mExpandIconView.setFraction(slideOffset, false);
        }
        // Example: an offset of 0.01 shows the default view, while 0.003 hides it; each branch
        // only changes visibility when it differs, avoiding redundant updates during a drag.
        if (slideOffset >= 0.005f) {
            if (parent != null) {
                if (parent.getVisibility() != View.VISIBLE) {
                    parent.setVisibility(View.VISIBLE);
                }
            }
        }else{
            if (parent != null) {
                if (parent.getVisibility() == View.VISIBLE) {
                    parent.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onPanelCollapsed(View panel) {
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
        }
        // The adapter is told the panel state and then fully redrawn, so its items reflect
        // collapsed mode.
        selectedImageAdapter.isExpanded = false;
        selectedImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (parent != null) {
            parent.setVisibility(View.GONE);
        }
        selectedImageAdapter.isExpanded = true;
        selectedImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelShown(View panel) {
    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed first, so a back press never leaves the screen while the
        // panel is open.
        if (panel.isExpanded()) {
            panel.collapsePane();
        } else {
            // Opened from the preview, the selection is kept and RESULT_OK is returned.
            if(isFromPreview) {
                setResult(RESULT_OK);
                finish();
            }else{
                // Otherwise both the static video image list and the selection are cleared before
                // leaving.
                AppController.videoImages.clear();
                application.clearAllSelection();

                super.onBackPressed();
            }

        }
    }


    private void clearData(){

        // Removes from the last index down to 0 so that each index stays valid as the list
        // shrinks; with three items it removes 2, 1, then 0.
        for (int i = application.getSelectedImages().size()-1; i >= 0; i--) {

            application.removeSelectedImage(i);
        }

        // The counter is set directly to zero, since the loop has emptied the selection.
        tvImageCount.setText("Image(0)");
        selectedImageAdapter.notifyDataSetChanged();
        albumImagesAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClear:
                clearData();break;
            case R.id.btnNext:
                // At least three images are required; with 2 selected the toast is shown, and with
                // 3 the flow continues.
                if (application.getSelectedImages().size() >= 3) {

                    // A fresh start opens the preview screen, and a return to the preview reports
                    // RESULT_OK instead.
                    if (!isFromPreview) {
                        loadImageEdit();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                else{
                    Toast.makeText(this, "Select atleast 3 images to create video.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Both overrides only delegate to AppCompatActivity, so its default view inflation is kept.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

}

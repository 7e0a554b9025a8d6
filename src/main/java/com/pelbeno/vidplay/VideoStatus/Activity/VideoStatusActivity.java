/*
 * Hosts three tabs that swap a fragment into the single R.id.flFragment container. onCreate sets
 * up the toolbar and adds the tabs, commits TrendingVideoFragment directly, and only after that
 * registers the listener. From then on, each selection replaces the container's content with a new
 * fragment chosen by the tab's position. Unselect and reselect do nothing, so tapping the tab that
 * is already shown keeps its current fragment.
 */
package com.pelbeno.vidplay.VideoStatus.Activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VideoStatus.Fragment.CategoryVideoFragment;
import com.pelbeno.vidplay.VideoStatus.Fragment.LanguageVideoFragment;
import com.pelbeno.vidplay.VideoStatus.Fragment.TrendingVideoFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Trending, Category and Language tabs over one container; each selection builds its fragment anew.
 */
public class VideoStatusActivity extends AppCompatActivity {

    private Activity activity;

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_status);

        activity = VideoStatusActivity.this;
        Methods.toolbar(activity, "Video Status");

        tabLayout = findViewById(R.id.tabLayout);

        // The first tab is selected before the listener exists, so its fragment is committed here.
        tabLayout.addTab(tabLayout.newTab().setText("Trending"));
        tabLayout.addTab(tabLayout.newTab().setText("Category"));
        tabLayout.addTab(tabLayout.newTab().setText("Language"));

        getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, new TrendingVideoFragment()).commit();

        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions follow the addTab order above: 0 is Trending, 1 is Category and 2 is
                // Language. Any other position leaves the container unchanged.
                if (tab.getPosition() == 0) {
                    TrendingVideoFragment fragment = new TrendingVideoFragment();
                    // replace removes whatever fragment the container held, so only one tab's
                    // fragment is attached at a time.
                    getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, fragment).commit();

                } else if (tab.getPosition() == 1) {
                    CategoryVideoFragment fragment = new CategoryVideoFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, fragment).commit();

                } else if (tab.getPosition() == 2) {
                    LanguageVideoFragment fragment = new LanguageVideoFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, fragment).commit();

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}

/*
 * Shows the user's saved creations under two tabs, swapping one container between a fragment that
 * lists particle videos and one that lists video status videos. The toolbar is set up first, then
 * the tabs, then the first fragment is committed. Later tab selections replace whatever fragment
 * the container holds.
 */
package com.pelbeno.vidplay.createdatal;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.google.android.material.tabs.TabLayout;

public class MyCreationActivity extends AppCompatActivity {

    private Activity activity;

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        activity = MyCreationActivity.this;
        Methods.toolbar(activity,"My Creations");

        tabLayout = findViewById(R.id.tabLayout);

        tabLayout.addTab(tabLayout.newTab().setText("Particle"));
        tabLayout.addTab(tabLayout.newTab().setText("Video Status"));

        // Fills the container at start so the first tab's list is visible before any tab selection
        // event arrives.
        getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, new ParticleCreationFragment()).commit();


        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Every selection builds a new fragment, so switching back rescans storage;
                // reselecting the current tab does nothing.
                if (tab.getPosition() == 0) {
                    ParticleCreationFragment fragment = new ParticleCreationFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, fragment).commit();

                } else if (tab.getPosition() == 1) {
                    VideoStatusCreationFragment fragment = new VideoStatusCreationFragment();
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

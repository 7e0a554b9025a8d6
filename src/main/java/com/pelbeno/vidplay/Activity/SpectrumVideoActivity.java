/*
 * Lists spectrum videos under a horizontal row of categories, with a native banner ad above them.
 * The categories are kept in static SplashActivity fields. onCreate loads them from the "Category"
 * database node once, guarded by a static flag, and then calls loadData. loadData binds the row
 * and fills the list field from the node named by the first category. Tapping a category opens
 * SpectrumVideoListActivity, and tapping a video opens VideoPreviewActivity. Scrolling near the
 * bottom reshuffles the list and doubles it in place.
 */
package com.pelbeno.vidplay.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Adapter.CategoryAdapter;
import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.VideoType;
import com.pelbeno.vidplay.Model.CategoryDetails;
import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Adapter.VideoAdapter;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VidPlay.VideoPreviewActivity;
import com.pelbeno.vidplay.VideoStatus.CommonData.ContinueScrollRecyclerView;
import com.pelbeno.vidplay.listvid.SpectrumVideoListActivity;
import com.downloader.PRDownloader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpectrumVideoActivity extends AppCompatActivity {
    /**
     * Looked up in onCreate before the category check, so both views exist by the time loadData
     * binds them.
     */
    private RecyclerView rvCategory,rvVideoData;
    private CategoryAdapter categoryAdapter;
    private LinearLayoutManager categoryLayoutManager,videoLayoutManager;
    /**
     * Created only in onDataLoaded, so the load-more handler, which is set up in the same place,
     * always finds it assigned.
     */
    private VideoAdapter specrumVideoAdapter;
    /**
     * The one list that the adapter shows, that taps index and that onLoadMore shuffles and
     * extends.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();
    /**
     * A field so that onDestroy can release the ad and the listener can pass it to inflateAd.
     */
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;
    /**
     * The screen itself, used as the context in anonymous listeners, where this would mean the
     * listener.
     */
    private Activity activity;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spectrum_video);
        activity = this;
        Methods.toolbar(activity, "Spectrum Videos");
        // A static field set at the start, so the current video kind is recorded app-wide before
        // any data arrives.
        AppController.videoType = VideoType.SPECTRUM;

        rvCategory = findViewById(R.id.rvCategory);
        rvVideoData = findViewById(R.id.rvVideoData);

        // The banner request goes out before the data fetch, and its view is built only once
        // onAdLoaded runs.
        facebookNativeBanner();

        /// for category list
        if (!SplashActivity.isSpectrumCategoryLoaded) {
            // The dialog blocks the screen until onDataLoaded closes it, after every category
            // record has passed through onDataLoading.
            Methods.progressDialogShow(activity);
            Methods.firebaseParticle(activity, "Category", new Methods.FirebaseListener() {
                @Override
                public void onDataLoading(DataSnapshot data) {
                    CategoryDetails details = new CategoryDetails();
                    details.setName(data.child("name").getValue().toString());
                    details.setIcon(data.child("icon").getValue().toString());
                    // Records are appended to the shared static list in arrival order, which
                    // becomes the order of the category row.
                    SplashActivity.listSpectrumCategory.add(details);
                }

                @Override
                public void onDataLoaded() {
                    Methods.progressDialogClose();
                    // The flag is set only after the last record, so a later visit skips the fetch
                    // and goes straight to loadData.
                    SplashActivity.isSpectrumCategoryLoaded = true;
                    loadData();
                }
            });
        } else {
            loadData();
        }
    }

    /**
     * Creates the banner with the placement ID held in string resources, sets its listener and
     * requests it. Display happens later, in onAdLoaded.
     */
    private void facebookNativeBanner() {
        // Instantiate an NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.facebookNativeBannerAd));

        //Create listeners for the Native Banner Ad
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Banner ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Banner ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Banner ad is ready to show
                // Inflate Native Banner Ad into Container
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Banner Ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Banner Ad impression
            }
        };

        // load a new ad
        nativeBannerAd.setAdListener(listener);
        nativeBannerAd.loadAd();
    }

    /**
     * Fills the ad container from the loaded ad. It unregisters the ad's earlier views, inflates
     * native_banner_ad_layout, adds the AdOptionsView, sets the texts and registers the tap
     * targets.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {
        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        // Clearing first leaves only the new AdOptionsView in the choices container, at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's place in the layout when the ad has no call to action,
        // where GONE would collapse it.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Clickable areas of the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button respond to taps. The icon is passed separately, and the
        // other texts stay plain.
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);
    }

    /**
     * Binds the category row to the static spectrum category list, then fetches the videos of its
     * first entry. Both callers run it only after the list is filled, and it needs at least one
     * category.
     */
    public void loadData() {
        // for category list
        categoryLayoutManager = new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false);
        rvCategory.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter(activity,
                SplashActivity.listSpectrumCategory,
                "1",
                new CategoryAdapter.CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // %20 in the stored name becomes a space before the intent is sent, so
                        // "Bass%20Drop" is passed as "Bass Drop".
                        String category = SplashActivity.listSpectrumCategory.get(position).getName().replaceAll("%20", " ");
                        Intent intent = new Intent(SpectrumVideoActivity.this, SpectrumVideoListActivity.class);
                        intent.putExtra("category", category);
                        startActivity(intent);
                    }
                });
        rvCategory.setAdapter(categoryAdapter);

        /// for video list under category
        Methods.progressDialogShow(activity);
        // The video node is chosen by the first category's name exactly as stored, without the %20
        // replacement used for taps.
        Methods.firebaseParticle(activity, SplashActivity.listSpectrumCategory.get(0).getName(), new Methods.FirebaseListener() {
            @Override
            public void onDataLoading(DataSnapshot data) {
                VideoDetails details = new VideoDetails();
                details.setName(data.child("name").getValue().toString());
                details.setThumbUrl(data.child("thumbUrl").getValue().toString());
                details.setVideoUrl(data.child("videoUrl").getValue().toString());
                details.setWebmUrl(data.child("webmUrl").getValue().toString());
                // Rows collect in the list field while no adapter is attached, so nothing needs
                // refreshing yet.
                list.add(details);
            }

            @Override
            public void onDataLoaded() {
                Methods.progressDialogClose();
                // The list layout and adapter are set up only after the last row arrives, so the
                // whole list appears at once.
                videoLayoutManager = new LinearLayoutManager(activity);
                rvVideoData.setLayoutManager(videoLayoutManager);
                // The shuffle before binding gives each visit a new order for the first category's
                // videos.
                Collections.shuffle(list);
                // The adapter is handed the list field itself, the same object the tap handler
                // below indexes.
                specrumVideoAdapter = new VideoAdapter(activity,
                        list,
                        "Facebook",
                        new VideoAdapter.CustomItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent intent = new Intent(activity, VideoPreviewActivity.class);
                                // Only the name is decoded. The video and webm URLs go to the
                                // preview screen unchanged.
                                intent.putExtra("name",list.get(position).getName().replaceAll("%20"," "));
                                intent.putExtra("videoUrl",list.get(position).getVideoUrl());
                                intent.putExtra("webmUrl",list.get(position).getWebmUrl());

                                startActivity(intent);
                            }
                        });
                rvVideoData.setAdapter(specrumVideoAdapter);
                // onLoadMore is given a page count in current_page, which is not read here.
                rvVideoData.setOnScrollListener(new ContinueScrollRecyclerView(videoLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        // A scroll callback may run inside the list's layout pass, where a change
                        // is not laid out, so the change waits for the next message.
                        rvVideoData.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Each load-more reshuffles and then appends a copy of the whole list,
                                    // so 10 items become 20, then 40; the same videos repeat rather than
                                    // new ones being fetched. Every row is rebound, so each shows the
                                    // video that a tap on it opens.
                                    Collections.shuffle(list);
                                    // ArrayList.addAll copies its argument to an array before
                                    // appending, so adding the list to itself doubles it without a
                                    // concurrent-modification error.
                                    list.addAll(list);
                                    // A full refresh is needed because the shuffle moved rows
                                    // already shown, not only the newly appended tail.
                                    specrumVideoAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    // A failure is only logged, and scrolling carries on with the
                                    // list as it stands.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels every PRDownloader download in progress, so none continues while the
        // screen is in the background.
        PRDownloader.cancelAll();
    }

    @Override
    protected void onDestroy() {
        // The banner ad goes with the screen, so a late load no longer reaches it.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }
}

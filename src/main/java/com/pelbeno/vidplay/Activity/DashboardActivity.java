/*
 * Runs the app's main dashboard screen. onCreate sets the layout, starts a Google interstitial
 * load and a Facebook native ad load, wires the toolbar's drawer toggle and the navigation drawer,
 * attaches one click handler to the eight dashboard tiles, and copies the watermark asset. Most
 * tile taps go through showInterstitialAd, which stores an InterstitialAdListener in the listener
 * field. The navigation then runs either at once, when no ad is loaded, or later from onAdClosed
 * after the ad is dismissed. loadInterstitialAd has to run before any tile tap, because
 * showInterstitialAd and onAdClosed both work on the mInterstitialAd instance it creates.
 */
package com.pelbeno.vidplay.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelbeno.vidplay.CommonActivity.SuggestSongActivity;
import com.pelbeno.vidplay.CommonActivity.WebViewActivity;
import com.pelbeno.vidplay.ContctaFeedback.ContactUsActivity;
import com.pelbeno.vidplay.ContctaFeedback.FeedbackActivity;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Ringtone.RingtoneActivity;
import com.pelbeno.vidplay.Sharerate.RateUsActivity;
import com.pelbeno.vidplay.Sharerate.ShareActivity;
import com.pelbeno.vidplay.VideoStatus.Activity.VideoStatusActivity;
import com.pelbeno.vidplay.createdatal.MyCreationActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private Activity activity;
    private LinearLayout adView;
    private DrawerLayout drawer;
    /**
     * Shared by every navigation path in this class; it is reassigned right before each
     * startActivity, so it only ever holds the most recently launched Intent.
     */
    private Intent intent;
    /**
     * Set by showInterstitialAd and read by onAdClosed; it stays null until the first ad-gated
     * tile tap.
     */
    private InterstitialAdListener listener;
    private LinearLayout llLyrical;
    private LinearLayout llMyCreation;
    private LinearLayout llPrivacyPolicy;
    private LinearLayout llRateUs;
    private LinearLayout llRingtone;
    private LinearLayout llShareApp;
    private LinearLayout llSpectrum;
    private LinearLayout llVideoStatus;
    /**
     * Replaced by a new instance after every closed ad and after every ad-gated tap that finds no
     * loaded ad.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Kept so onAdLoaded can tell whether a load callback belongs to the current native ad.
     */
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle toggle;

    /**
     * Carries the navigation to perform once an interstitial has been dismissed, or right away
     * when no ad is ready.
     */
    public interface InterstitialAdListener {
        void onAdDismissed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dashboard);
        this.activity = this;
        // Creates mInterstitialAd here, before any tile has a click listener, so the instance
        // exists before the first tap can reach showInterstitialAd.
        loadInterstitialAd();
        loadNativeAd();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here; hiding the title leaves the toolbar showing only the drawer indicator and the
        // menu.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.drawer = findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.nav_view);
        // Links the drawer to the toolbar's navigation icon; the two string resources describe the
        // open and close actions for accessibility.
        this.toggle = new ActionBarDrawerToggle(this, this.drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawer.addDrawerListener(this.toggle);
        // Called after the toggle is registered, so the indicator matches the drawer's current
        // open or closed state.
        this.toggle.syncState();
        this.navigationView.setNavigationItemSelectedListener(this);
        this.llSpectrum = findViewById(R.id.llSpectrum);
        this.llLyrical = findViewById(R.id.llLyrical);
        this.llVideoStatus = findViewById(R.id.llVideoStatus);
        this.llRingtone = findViewById(R.id.llRingtone);
        this.llMyCreation = findViewById(R.id.llMyCreation);
        this.llShareApp = findViewById(R.id.llShareApp);
        this.llRateUs = findViewById(R.id.llRateUs);
        this.llPrivacyPolicy = findViewById(R.id.llPrivacyPolicy);
        // All eight tiles share this activity as their listener, and onClick tells them apart by
        // view id.
        this.llSpectrum.setOnClickListener(this);
        this.llLyrical.setOnClickListener(this);
        this.llVideoStatus.setOnClickListener(this);
        this.llRingtone.setOnClickListener(this);
        this.llMyCreation.setOnClickListener(this);
        this.llShareApp.setOnClickListener(this);
        this.llRateUs.setOnClickListener(this);
        this.llPrivacyPolicy.setOnClickListener(this);
        // Runs on every creation of the screen, but writeFile returns early once the copy exists.
        writeFile();
    }

    // Copies the watermark asset into the app's files directory once.
    public void writeFile() {
        // Targets the app's internal files directory; because an existing file is never
        // overwritten, the asset is only copied on the first run that succeeds.
        String watermarkPath = getFilesDir().getAbsolutePath() + "/watermark.png";
        AssetManager assets = getApplicationContext().getAssets();
        File file = new File(watermarkPath);
        if (file.exists()) {
            return;
        }
        // try-with-resources closes both streams even when a read or write throws.
        try (InputStream inputStream = assets.open("watermark.png");
             OutputStream fileOutputStream = new FileOutputStream(watermarkPath)) {
            // The buffer size comes from available(); the loop keeps reading until read reports
            // -1, so an asset larger than the buffer is copied over several passes.
            byte[] buffer = new byte[inputStream.available()];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Both overflow items open WebViewActivity with the same "title" and "link" extra keys
        // that the drawer and the privacy tile also use; any other id is passed to the superclass.
        if (itemId == R.id.menuTermsAndCondition) {
            this.intent = new Intent(this.activity, WebViewActivity.class);
            this.intent.putExtra("title", "Terms & Condition");
            this.intent.putExtra("link", getResources().getString(R.string.strTermsLink));
            startActivity(this.intent);
            return true;
        } else if (itemId == R.id.menuPrivacyPolicy) {
            this.intent = new Intent(this.activity, WebViewActivity.class);
            this.intent.putExtra("title", "Privacy Policy");
            this.intent.putExtra("link", getResources().getString(R.string.strPrivacyLink));
            startActivity(this.intent);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // navHome opens nothing and only closes the drawer; every other known id starts its
        // screen.
        if (itemId == R.id.navHome) {
            this.drawer.closeDrawer(Gravity.LEFT);
        } else if (itemId == R.id.navSuggestSong) {
            this.intent = new Intent(this.activity, SuggestSongActivity.class);
            startActivity(this.intent);
        } else if (itemId == R.id.navShareApp) {
            this.intent = new Intent(this.activity, ShareActivity.class);
            startActivity(this.intent);
        } else if (itemId == R.id.navRateUs) {
            this.intent = new Intent(this.activity, RateUsActivity.class);
            startActivity(this.intent);
        } else if (itemId == R.id.navTermsAndCondition) {
            this.intent = new Intent(this.activity, WebViewActivity.class);
            this.intent.putExtra("title", "Terms & Condition");
            this.intent.putExtra("link", getResources().getString(R.string.strTermsLink));
            startActivity(this.intent);
        } else if (itemId == R.id.navPrivacyPolicy) {
            this.intent = new Intent(this.activity, WebViewActivity.class);
            this.intent.putExtra("title", "Privacy Policy");
            this.intent.putExtra("link", getResources().getString(R.string.strPrivacyLink));
            startActivity(this.intent);
        } else if (itemId == R.id.navFeedback) {
            this.intent = new Intent(this.activity, FeedbackActivity.class);
            startActivity(this.intent);
        } else if (itemId == R.id.navContactUs) {
            this.intent = new Intent(this.activity, ContactUsActivity.class);
            startActivity(this.intent);
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true reports the selection as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only falls through to the default handling when the
        // drawer is already closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Six tiles (lyrical, my creation, rate us, share, spectrum, video status) are gated
        // behind the interstitial, while the privacy policy and ringtone tiles navigate at once.
        switch (view.getId()) {
            case R.id.llLyrical:
                // The anonymous listener captures the destination; it runs either immediately or
                // from onAdClosed, depending on whether an ad was loaded.
                showInterstitialAd(new InterstitialAdListener() {
                    @Override
                    public void onAdDismissed() {
                        // Uses DashboardActivity.this because the code sits inside an anonymous
                        // class, and it writes the shared intent field.
                        DashboardActivity.this.intent = new Intent(DashboardActivity.this.activity, LyricalVideoActivity.class);
                        startActivity(DashboardActivity.this.intent);
                    }
                });
                return;
            case R.id.llMyCreation:
                showInterstitialAd(new InterstitialAdListener() {
                    @Override
                    public void onAdDismissed() {
                        DashboardActivity.this.intent = new Intent(DashboardActivity.this.activity, MyCreationActivity.class);
                        startActivity(DashboardActivity.this.intent);
                    }
                });
                return;
            case R.id.llPrivacyPolicy:
                // Opens the policy page directly, with no ad in front of it.
                this.intent = new Intent(this.activity, WebViewActivity.class);
                this.intent.putExtra("title", "Privacy Policy");
                this.intent.putExtra("link", getResources().getString(R.string.strPrivacyLink));
                startActivity(this.intent);
                return;
            case R.id.llRateUs:
                showInterstitialAd(new InterstitialAdListener() {
                    @Override
                    public void onAdDismissed() {
                        DashboardActivity.this.intent = new Intent(DashboardActivity.this.activity, RateUsActivity.class);
                        startActivity(DashboardActivity.this.intent);
                    }
                });
                return;
            case R.id.llRingtone:
                // Opens the ringtone screen directly, with no ad in front of it.
                this.intent = new Intent(this.activity, RingtoneActivity.class);
                startActivity(this.intent);
                return;
            case R.id.llShareApp:
                showInterstitialAd(new InterstitialAdListener() {
                    @Override
                    public void onAdDismissed() {
                        DashboardActivity.this.intent = new Intent(DashboardActivity.this.activity, ShareActivity.class);
                        startActivity(DashboardActivity.this.intent);
                    }
                });
                return;
            case R.id.llSpectrum:
                showInterstitialAd(new InterstitialAdListener() {
                    @Override
                    public void onAdDismissed() {
                        DashboardActivity.this.intent = new Intent(DashboardActivity.this.activity, SpectrumVideoActivity.class);
                        startActivity(DashboardActivity.this.intent);
                    }
                });
                return;
            case R.id.llVideoStatus:
                showInterstitialAd(new InterstitialAdListener() {
                    @Override
                    public void onAdDismissed() {
                        DashboardActivity.this.intent = new Intent(DashboardActivity.this.activity, VideoStatusActivity.class);
                        startActivity(DashboardActivity.this.intent);
                    }
                });
                return;
            default:
                // Clicks from any other view are ignored.
                return;
        }
    }

    /**
     * Loads a Google Mobile Ads interstitial. Any failure during setup is only logged.
     */
    public void loadInterstitialAd() {
        try {
            // The app id and the ad unit id both come from string resources, so a missing resource
            // is caught by the outer catch.
            MobileAds.initialize(this, getResources().getString(R.string.admobAppId));
            this.mInterstitialAd = new InterstitialAd(this);
            this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));
            this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            // The listener is attached after loadAd. Only onAdClosed does any work; failed loads
            // are not retried here, and the next tap that finds no loaded ad starts a fresh load
            // instead.
            this.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }

                // Runs the pending navigation first, then builds and loads a new interstitial, so
                // the next ad-gated tap has a fresh ad instead of the one just shown. The new ad
                // gets this listener, so closing it runs that tap's navigation too.
                @Override
                public void onAdClosed() {
                    try {
                        // This is the listener stored by the most recent
                        // showInterstitialAd call, so only the tile tapped last gets
                        // its navigation.
                        DashboardActivity.this.listener.onAdDismissed();
                        // Replaces the instance that was just shown with a new one.
                        DashboardActivity.this.mInterstitialAd = new InterstitialAd(DashboardActivity.this);
                        // Passes this same anonymous listener on, so every later ad keeps the
                        // close, navigate, reload chain going.
                        DashboardActivity.this.mInterstitialAd.setAdListener(this);
                        DashboardActivity.this.mInterstitialAd.setAdUnitId(DashboardActivity.this.getResources().getString(R.string.admobInterstitialAd));
                        DashboardActivity.this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the callback before showing so onAdClosed can run it later. If no ad is loaded, it
     * navigates at once and starts a fresh load; replacing the instance drops any load that is
     * still in progress, and the new instance keeps the old one's listener.
     */
    public void showInterstitialAd(InterstitialAdListener interstitialAdListener) {
        try {
            // Stored before show() so that onAdClosed runs this tap's navigation. Example: a
            // spectrum tap with an ad loaded shows the ad; closing it opens SpectrumVideoActivity
            // and starts loading a new ad. A lyrical tap with no ad ready opens
            // LyricalVideoActivity at once and begins a new load.
            this.listener = interstitialAdListener;
            if (this.mInterstitialAd.isLoaded()) {
                this.mInterstitialAd.show();
            } else {
                interstitialAdListener.onAdDismissed();
                // Carries the listener set in loadInterstitialAd over to the new instance; without
                // it, closing the next ad would neither navigate nor reload.
                AdListener adListener = this.mInterstitialAd.getAdListener();
                this.mInterstitialAd = new InterstitialAd(this);
                this.mInterstitialAd.setAdListener(adListener);
                this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobInterstitialAd));
                this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            // If an exception is thrown before onAdDismissed runs, the tap produces no navigation.
            e.printStackTrace();
        }
    }

    /**
     * Requests a Facebook native ad with the placement id from resources; only a successful load
     * leads anywhere, through onAdLoaded into inflateAd.
     */
    private void loadNativeAd() {
        try {
            this.nativeAd = new NativeAd(this, getResources().getString(R.string.facebookNativeAd));
            this.nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ignores load callbacks for any Ad object other than the one currently held
                    // in the field.
                    if (DashboardActivity.this.nativeAd == null || DashboardActivity.this.nativeAd != ad) {
                        return;
                    }
                    DashboardActivity.this.inflateAd(DashboardActivity.this.nativeAd);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }
            });
            this.nativeAd.loadAd();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void inflateAd(NativeAd nativeAd) {
        // Clears any earlier interaction registration before the views are bound again.
        nativeAd.unregisterView();
        this.nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflates with attachToRoot false so the root can be cast to LinearLayout and then added
        // to the container explicitly.
        this.adView = (LinearLayout) inflater.inflate(R.layout.layout_facebook_native_ad, this.nativeAdLayout, false);
        this.nativeAdLayout.addView(this.adView);
        LinearLayout adChoicesContainer = this.adView.findViewById(R.id.ad_choices_container);
        // Emptied first so the container holds a single AdOptionsView, placed at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(new AdOptionsView(this, nativeAd, this.nativeAdLayout), 0);
        AdIconView adIconView = this.adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = this.adView.findViewById(R.id.native_ad_title);
        MediaView mediaView = this.adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = this.adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = this.adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = this.adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = this.adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE, not GONE, so the button keeps its space in the layout when the ad has no call
        // to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Binds the ad to the inflated view, media view and icon; only the title and the
        // call-to-action button are registered as clickable.
        nativeAd.registerViewForInteraction(this.adView, mediaView, adIconView, clickableViews);
    }
}

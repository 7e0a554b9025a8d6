/*
 * Robolectric tests of the dashboard's navigation and start-up work. setUp clears shared state
 * through TestSupport, grants storage, and builds a fully set-up DashboardActivity whose shadow
 * records every activity it starts. The first test clicks each tile, drawer item and options-menu
 * item, taking the next started intent after each click to match it to a screen. The second test
 * builds ShareActivity and RateUsActivity on their own and checks the intents they fire. The third
 * test compares the copied watermark file with the bundled asset.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.pelbeno.vidplay.Activity.DashboardActivity;
import com.pelbeno.vidplay.Activity.LyricalVideoActivity;
import com.pelbeno.vidplay.Activity.SpectrumVideoActivity;
import com.pelbeno.vidplay.CommonActivity.SuggestSongActivity;
import com.pelbeno.vidplay.CommonActivity.WebViewActivity;
import com.pelbeno.vidplay.ContctaFeedback.ContactUsActivity;
import com.pelbeno.vidplay.ContctaFeedback.FeedbackActivity;
import com.pelbeno.vidplay.Ringtone.RingtoneActivity;
import com.pelbeno.vidplay.Sharerate.RateUsActivity;
import com.pelbeno.vidplay.Sharerate.ShareActivity;
import com.pelbeno.vidplay.VideoStatus.Activity.VideoStatusActivity;
import com.pelbeno.vidplay.createdatal.MyCreationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private DashboardActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        TestSupport.resetState();
        TestSupport.grantStorage();
        // The ad stand-ins never fill, so the ad-gated tiles open their screens at once.
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void eachTileDrawerItemAndMenuItemOpensItsScreen() {
        // tiles and tileScreens are parallel arrays: the tile at index i must open the screen at
        // index i, so a new tile needs its screen added at the same position.
        int[] tiles = {R.id.llSpectrum, R.id.llLyrical, R.id.llVideoStatus, R.id.llRingtone,
                R.id.llMyCreation, R.id.llShareApp, R.id.llRateUs, R.id.llPrivacyPolicy};
        Class<?>[] tileScreens = {SpectrumVideoActivity.class, LyricalVideoActivity.class, VideoStatusActivity.class,
                RingtoneActivity.class, MyCreationActivity.class, ShareActivity.class, RateUsActivity.class,
                WebViewActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is matched only
            // against the intent that click started. A click that starts nothing yields null and
            // fails here.
            assertEquals(tileScreens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.navSuggestSong, R.id.navShareApp, R.id.navRateUs, R.id.navTermsAndCondition,
                R.id.navPrivacyPolicy, R.id.navFeedback, R.id.navContactUs};
        // Terms and privacy both open WebViewActivity, so this loop checks only the class. The
        // link carried by each is checked below through the options-menu items.
        Class<?>[] itemScreens = {SuggestSongActivity.class, ShareActivity.class, RateUsActivity.class,
                WebViewActivity.class, WebViewActivity.class, FeedbackActivity.class, ContactUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            assertEquals(itemScreens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // Home is the only item that is expected to start no activity.
        drawer.performIdentifierAction(R.id.navHome, 0);
        assertNull(shadow.getNextStartedActivity());

        shadow.clickMenuItem(R.id.menuTermsAndCondition);
        Intent terms = shadow.getNextStartedActivity();
        // The link extra must equal the string resource exactly, so changing either one breaks
        // this assertion.
        assertEquals(activity.getString(R.string.strTermsLink), terms.getStringExtra("link"));
        shadow.clickMenuItem(R.id.menuPrivacyPolicy);
        assertEquals(activity.getString(R.string.strPrivacyLink), shadow.getNextStartedActivity().getStringExtra("link"));

        // The web screen shows the link under the title it was given.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        assertEquals("Terms & Condition", web.getSupportActionBar().getTitle().toString());
        assertEquals(terms.getStringExtra("link"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void shareAndRateUsHandTheStoreLinkOn() {
        // Only the web store URL is built here. The share text must end with it, while the rate
        // screen is expected to send the market: intent, so its web fallback is not reached in
        // this test.
        String store = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        Activity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT, so it is unwrapped before its
        // action and text are checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        // isFinishing shows that each screen closed itself right after starting its intent.
        assertTrue(share.isFinishing());

        Activity rate = Robolectric.buildActivity(RateUsActivity.class).setup().get();
        Intent view = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), view.getData());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void theWatermarkAssetIsCopiedToTheFilesDir() throws Exception {
        // The copy must already exist once setUp's activity is created. A byte-for-byte comparison
        // fails on a partial or different file.
        File copy = new File(activity.getFilesDir(), "watermark.png");
        try (InputStream asset = activity.getAssets().open("watermark.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }
}

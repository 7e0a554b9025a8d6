/*
 * Robolectric tests for the Video Status screen: they check that its tabs list what
 * stubs/data/status.json holds, that tapping a category or language opens that list, and that the
 * player downloads, reports a failed download and shares a downloaded file. setUp loads the JSON
 * into db, and the children and values helpers turn it into the expected names. The other helpers
 * read the RecyclerViews by view id. count and settledCount give adapter sizes, attached waits for
 * a laid-out row, and shown binds every content row to read its text. trendingTap makes the player
 * intent that the last three tests start from.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VideoStatus.Activity.CategoryVideoListActivity;
import com.pelbeno.vidplay.VideoStatus.Activity.LanguageVideoListActivity;
import com.pelbeno.vidplay.VideoStatus.Activity.VideoStatusActivity;
import com.pelbeno.vidplay.VideoStatus.Activity.VideoStatusPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoStatusTest {

    /**
     * Parsed again before each test; read only through children and values, which look nodes up by
     * name.
     */
    private JSONObject db;

    @Before
    public void setUp() throws Exception {
        // The server is started before any activity is built, because each screen begins fetching
        // its node during setup().
        TestSupport.startServer();
        TestSupport.resetState();
        // Granted before any screen is built, so the players in later tests start with storage
        // permission already held.
        TestSupport.grantStorage();
        // The path is relative to the working directory, so the tests must run from the folder
        // that holds stubs/.
        db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/status.json")), StandardCharsets.UTF_8));
    }

    @Test
    public void tabsShowTheDatabaseAndATapOpensThatList() throws Exception {
        // setup() drives the activity through create, start and resume, which adds the first tab's
        // fragment and starts its fetch.
        VideoStatusActivity activity = Robolectric.buildActivity(VideoStatusActivity.class).setup().get();
        // The grid keeps appending its list while the screen has room, so it holds at least the node's videos.
        assertTrue(TestSupport.waitFor(() -> count(activity, R.id.rvVideoData) >= children("Trending").size()));
        // Measured only after load-more stops, so the same figure after recreate can be compared
        // with it rather than with the first page.
        int trending = settledCount(activity);
        // Compared as sets: appended pages may repeat a name and order is not checked, while shown
        // already drops ad rows.
        assertEquals(new HashSet<>(values("Trending", "name")), new HashSet<>(shown(activity, R.id.rvVideoData, R.id.tvVideoName)));

        // A view made again on the same fragment fetches the node anew and shows as many rows as the first.
        TestSupport.recreate(activity, R.id.flFragment);
        assertTrue(TestSupport.waitFor(() -> count(activity, R.id.rvVideoData) >= children("Trending").size()));
        assertEquals(trending, settledCount(activity));

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tab 1 swaps in the category view: the upper list holds categories and the grid holds the
        // first category's videos.
        tabs.getTabAt(1).select();
        List<String> categories = values("CategoryList", "name");
        String first = categories.get(0);
        // Both lists fill independently, so a single wait covers the pair before either is read.
        assertTrue(TestSupport.waitFor(() -> count(activity, R.id.rvCategoryList) == categories.size()
                && count(activity, R.id.rvVideoData) >= children(first).size()));
        // Compared as ordered lists, so the categories must appear in the JSON's order.
        assertEquals(categories, shown(activity, R.id.rvCategoryList, R.id.tvCategory));
        assertEquals(new HashSet<>(values(first, "name")), new HashSet<>(shown(activity, R.id.rvVideoData, R.id.tvVideoName)));

        // The last category's label opens its own list, titled with the decoded name.
        int last = categories.size() - 1;
        String category = categories.get(last);
        // The click goes to the tvCategory label inside the row; attached first waits until that
        // row is laid out.
        attached(activity, R.id.rvCategoryList, last).itemView.findViewById(R.id.tvCategory).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryVideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(category, intent.getStringExtra("category"));
        CategoryVideoListActivity list = Robolectric.buildActivity(CategoryVideoListActivity.class, intent).setup().get();
        // Unlike the tab grid's >= wait, this list must hold exactly the node's videos and never
        // grow past them.
        assertTrue(TestSupport.waitFor(() -> count(list, R.id.rvVideoData) == children(category).size()));
        assertEquals(new HashSet<>(values(category, "name")), new HashSet<>(shown(list, R.id.rvVideoData, R.id.tvVideoName)));
        assertEquals(category, list.getSupportActionBar().getTitle().toString());

        tabs.getTabAt(2).select();
        List<String> languages = values("LanguageList", "name");
        // Tab 2 lists languages in the same rvCategoryList view, which now holds one row per entry
        // of LanguageList.
        assertTrue(TestSupport.waitFor(() -> count(activity, R.id.rvCategoryList) == languages.size()));
        assertEquals(languages, shown(activity, R.id.rvCategoryList, R.id.tvCategory));
        assertTrue(TestSupport.waitFor(() -> count(activity, R.id.rvVideoData) >= children(languages.get(0)).size()));
        int language = settledCount(activity);
        // The language view is rebuilt too and must settle at the same size as before.
        TestSupport.recreate(activity, R.id.flFragment);
        assertTrue(TestSupport.waitFor(() -> count(activity, R.id.rvVideoData) >= children(languages.get(0)).size()));
        assertEquals(language, settledCount(activity));
        attached(activity, R.id.rvCategoryList, 0).itemView.findViewById(R.id.tvCategory).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanguageVideoListActivity.class.getName(), intent.getComponent().getClassName());
        // The language list reuses the "category" extra key for the language's name.
        assertEquals(languages.get(0), intent.getStringExtra("category"));
    }

    @Test
    public void downloadSavesTheVideoIntoRootDirThenShowsTheShareMenu() throws Exception {
        Intent intent = trendingTap();
        String name = intent.getStringExtra("name");
        // Deleting the file first makes the player open in its not-yet-downloaded state: download
        // button shown, share menu hidden.
        File file = new File(Methods.rootDir, name + ".mp4");
        file.delete();

        VideoStatusPlayerActivity player = Robolectric.buildActivity(VideoStatusPlayerActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.llDownload).getVisibility());
        assertEquals(View.GONE, player.fabMenu.getVisibility());

        player.findViewById(R.id.llDownload).performClick();
        // The share menu appearing is the sign that the download finished.
        assertTrue(TestSupport.waitFor(() -> player.fabMenu.getVisibility() == View.VISIBLE));
        // The expected bytes are the file in stubs/data/media named like the last path segment of
        // videoUrl, compared byte for byte with the saved copy.
        String media = Uri.parse(intent.getStringExtra("videoUrl")).getLastPathSegment();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media", media)), Files.readAllBytes(file.toPath()));
        assertEquals(View.GONE, player.findViewById(R.id.rlDownload).getVisibility());
        assertEquals("100%", ((TextView) player.findViewById(R.id.tvPercentage)).getText().toString());
    }

    @Test
    public void aFailedDownloadSaysSoAndBringsTheDownloadButtonBack() {
        // Only the URL is swapped; name and the other extras stay those of the tapped trending
        // video.
        Intent intent = trendingTap().putExtra("videoUrl", "http://media.vidplay.test/media/missing.mp4");
        new File(Methods.rootDir, intent.getStringExtra("name") + ".mp4").delete();

        VideoStatusPlayerActivity player = Robolectric.buildActivity(VideoStatusPlayerActivity.class, intent).setup().get();
        player.findViewById(R.id.llDownload).performClick();
        // The toast text must match exactly, including the final period.
        assertTrue(TestSupport.waitFor(() -> "Download failed. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, player.findViewById(R.id.llDownload).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.rlDownload).getVisibility());
        assertEquals(View.GONE, player.fabMenu.getVisibility());
    }

    @Test
    public void aDownloadedVideoOpensOnTheShareMenuAndSharesTheFile() throws Exception {
        Intent intent = trendingTap();
        // rootDir may not exist yet in a fresh test environment, so it is created before the file
        // is written.
        Methods.rootDir.mkdirs();
        File file = new File(Methods.rootDir, intent.getStringExtra("name") + ".mp4");
        // The three bytes are arbitrary; both share intents below must carry exactly these.
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        VideoStatusPlayerActivity player = Robolectric.buildActivity(VideoStatusPlayerActivity.class, intent).setup().get();
        assertEquals(View.GONE, player.findViewById(R.id.llDownload).getVisibility());
        assertEquals(View.VISIBLE, player.fabMenu.getVisibility());

        // Facebook is not installed: a toast, no share.
        player.fabFacebook.performClick();
        assertEquals("Please install Facebook.", ShadowToast.getTextOfLatestToast());
        // null means no activity was started by the Facebook click.
        assertEquals(null, shadowOf(player).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering the package makes the shadow PackageManager report WhatsApp as installed, so
        // the next click shares instead of showing a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        player.fabWhatsapp.performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        TestSupport.assertSharesTheFile(share, new byte[]{1, 2, 3});

        player.fabMore.performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // More wraps the share in a chooser, and the actual share intent travels in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        TestSupport.assertSharesTheFile(chooser.getParcelableExtra(Intent.EXTRA_INTENT), new byte[]{1, 2, 3});
    }

    /** The grid's item count once load-more has stopped growing it. */
    private static int settledCount(Activity activity) {
        // Starting at -1 makes the loop run at least once, even when the grid is still missing.
        int last = -1;
        // Each round idles the main looper for one second and stops when a round adds nothing:
        // counts 10, 20, 20 give last = 10, then 20, then stop and return 20. It gives up after 50
        // rounds.
        for (int i = 0; i < 50 && count(activity, R.id.rvVideoData) != last; i++) {
            last = count(activity, R.id.rvVideoData);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return last;
    }

    /** Opens the Video Status screen and taps the first trending video; returns the player intent it starts. */
    private Intent trendingTap() {
        VideoStatusActivity activity = Robolectric.buildActivity(VideoStatusActivity.class).setup().get();
        // Position 0 of the Trending grid is its first video, and the tap goes to the thumbnail
        // image, not the row.
        attached(activity, R.id.rvVideoData, 0).itemView.findViewById(R.id.imgVideoThumb).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoStatusPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int count(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // -1 while the view or its adapter is absent, so a wait for ">= size" stays false even for
        // a node with no children.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The shown item at that position, once the list has laid it out. */
    private static RecyclerView.ViewHolder attached(Activity activity, int id, int position) {
        // The view is looked up again on every poll, because recreate replaces it with a new
        // instance.
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(id) != null
                && ((RecyclerView) activity.findViewById(id)).findViewHolderForAdapterPosition(position) != null));
        return ((RecyclerView) activity.findViewById(id)).findViewHolderForAdapterPosition(position);
    }

    private static RecyclerView.ViewHolder holder(Activity activity, int id, int position) {
        RecyclerView rv = activity.findViewById(id);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Builds and binds a holder outside the layout, so rows that are off screen can still be
        // read.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The text of each item (ad rows left out), bound in adapter order. */
    private static List<String> shown(Activity activity, int id, int textId) {
        RecyclerView rv = activity.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // View type 0 marks a content row; any other type is skipped.
            if (rv.getAdapter().getItemViewType(i) == 0) {
                texts.add(((TextView) holder(activity, id, i).itemView.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    /** The database's children of a node (its key has spaces where names have %20), in the stand-in's order (the JSON's). */
    private List<JSONObject> children(String node) {
        // Names come in decoded, e.g. "Sad Song" from "Sad%20Song", so the lookup uses keys with
        // spaces; a node that is absent or not an array or object gives an empty list.
        Object value = db.opt(node.replace("%20", " "));
        List<JSONObject> list = new ArrayList<>();
        // Array children keep index order, and object children follow keys() order.
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).optJSONObject(i));
            }
        } else if (value instanceof JSONObject) {
            List<String> keys = new ArrayList<>();
            ((JSONObject) value).keys().forEachRemaining(keys::add);
            for (String key : keys) {
                list.add(((JSONObject) value).optJSONObject(key));
            }
        }
        return list;
    }

    /** A field of each child, "%20" decoded as the app shows it. */
    private List<String> values(String node, String field) {
        List<String> values = new ArrayList<>();
        for (JSONObject child : children(node)) {
            // optString gives "" for a missing field, so a child without it still adds one entry.
            values.add(child.optString(field).replace("%20", " "));
        }
        return values;
    }
}

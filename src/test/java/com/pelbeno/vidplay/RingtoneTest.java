/*
 * Robolectric tests of the ringtone screen against a local stub server. Set-up starts the server,
 * clears state and runs the splash's onCreate so its static base URL and Retrofit interface exist.
 * It then loads the expected songs per category from stubs/data/api.json. Tests compare the list's
 * sorted titles with names taken from that JSON, and check the static loaded flags
 * SplashActivity.isSongLoveLoaded and isSongSadLoaded. serverDown swaps those statics for an
 * unreachable address, so tearDown puts the saved ones back for the next test.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Activity.SplashActivity;
import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.RetrofitInterface;
import com.pelbeno.vidplay.Ringtone.RingtoneActivity;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.Staticdat.RetrofitClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    /**
     * The audio object of api.json, keyed by category names such as Love and Sad.
     */
    private JSONObject audio;
    private String baseUrl;
    /**
     * The interface the splash built against the stub server, kept so tests can switch back to it.
     */
    private RetrofitInterface working;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetState();
        // The splash's onCreate sets the base URL, the endpoints and the Retrofit interface. The storage
        // permissions stay ungranted here, so it goes no further.
        Robolectric.buildActivity(SplashActivity.class).create();
        String api = new String(Files.readAllBytes(Paths.get("stubs/data/api.json")), StandardCharsets.UTF_8);
        // Parsing starts at the first brace, so anything in the file before the JSON object is
        // skipped.
        audio = new JSONObject(api.substring(api.indexOf('{'))).getJSONObject("audio");
        baseUrl = SplashActivity.baseUrl;
        working = SplashActivity.retrofitInterface;
    }

    @After
    public void tearDown() {
        // Both values are statics shared by every test, so a test that calls serverDown would
        // otherwise break the ones after it.
        SplashActivity.baseUrl = baseUrl;
        SplashActivity.retrofitInterface = working;
    }

    @Test
    public void openingListsLoveAndAnotherTabListsItsOwn() throws Exception {
        // create() alone is enough here: the category load starts without the activity being
        // started or resumed.
        RingtoneActivity activity = Robolectric.buildActivity(RingtoneActivity.class).create().get();
        RecyclerView list = activity.findViewById(R.id.rvAudioData);
        // The answer is handed to the main thread: nothing is filled until its looper runs.
        Thread.sleep(1500);
        assertFalse(SplashActivity.isSongLoveLoaded);
        assertTrue(TestSupport.waitFor(() -> SplashActivity.isSongLoveLoaded));
        assertEquals(names("Love"), shown(list));
        // The selected tab's label is white and the others are black, as the Sad tap below shows.
        assertEquals(Color.WHITE, tabText(activity, R.id.llLove).getCurrentTextColor());

        activity.findViewById(R.id.llSad).performClick();
        assertTrue(TestSupport.waitFor(() -> SplashActivity.isSongSadLoaded));
        assertEquals(names("Sad"), shown(list));
        assertEquals(Color.WHITE, tabText(activity, R.id.llSad).getCurrentTextColor());
        assertEquals(Color.BLACK, tabText(activity, R.id.llLove).getCurrentTextColor());

        // Love is cached now: it shows again with the server out of reach.
        serverDown();
        activity.findViewById(R.id.llLove).performClick();
        // No wait is needed: the cached Love list is shown on the tap without a network call.
        assertEquals(names("Love"), shown(list));
    }

    @Test
    public void aDownloadLandsInAudioAndPicksTheSong() throws Exception {
        RingtoneActivity activity = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvAudioData);
        assertTrue(TestSupport.waitFor(() -> SplashActivity.isSongLoveLoaded));
        // The local file name comes from the first Love song's mp3 URL, and the test deletes that
        // file so the download is seen fresh.
        String name = Methods.getVideoNameFromUrl(SplashActivity.songLove.get(0).getMp3());
        File file = new File(Methods.getDirectory(".Audio") + name + ".mp3");
        file.delete();

        // The row is made with the holder helper, so its download control exists even without a
        // layout pass.
        holder(list, 0).itemView.findViewById(R.id.llDownload).performClick();
        // The activity finishes once the song is downloaded and picked.
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        // The downloaded bytes must equal the stub media file of the same name.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media", name + ".mp3")), Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), AppController.audioPath);
    }

    @Test
    public void withTheServerDownTheErrorShowsAndTheCategoryIsRetried() throws Exception {
        serverDown();
        RingtoneActivity activity = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        // With nothing listening, the load fails and an AlertDialog reports it.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertFalse(SplashActivity.isSongLoveLoaded);

        // Restoring the working interface before the tap shows that the Love category is fetched
        // again and not left failed.
        SplashActivity.retrofitInterface = working;
        activity.findViewById(R.id.llLove).performClick();
        assertTrue(TestSupport.waitFor(() -> SplashActivity.isSongLoveLoaded));
        assertEquals(names("Love"), shown((RecyclerView) activity.findViewById(R.id.rvAudioData)));
    }

    /** Points the Retrofit interface at a port on this machine where nothing listens. */
    private static void serverDown() throws Exception {
        int port;
        // Binding to port 0 gets a free port from the system; closing the socket at once leaves
        // nothing listening there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        SplashActivity.baseUrl = "http://localhost:" + port + "/";
        // The interface is rebuilt after the base URL changes; tearDown restores both statics.
        SplashActivity.retrofitInterface = RetrofitClient.getClient().create(RetrofitInterface.class);
    }

    /**
     * Takes the last path segment of each videourl without its extension, so .../songs/rain.mp3
     * gives rain, and returns the names in natural order.
     */
    private List<String> names(String category) throws Exception {
        JSONArray items = audio.getJSONArray(category);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            String url = items.getJSONObject(i).getString("videourl");
            names.add(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')));
        }
        names.sort(null);
        return names;
    }

    private static TextView tabText(RingtoneActivity activity, int id) {
        // Each tab is a LinearLayout whose first child is its label.
        return (TextView) ((LinearLayout) activity.findViewById(id)).getChildAt(0);
    }

    /**
     * Creates and binds a fresh holder for a position, so the helper does not depend on which rows
     * the list has laid out.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The titles of the rows, sorted (the list is shuffled). */
    private static List<String> shown(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) holder(list, i).itemView.findViewById(R.id.tvTitle)).getText().toString());
        }
        titles.sort(null);
        return titles;
    }
}

/*
 * Checks the spectrum and lyrical video screens against the stub server's data: which categories
 * and videos each lists, and that rows open VideoPreviewActivity with the row's own name even
 * while load-more reshuffles the list. The last test follows a category tap into its list and then
 * into one video's preview. There, Create Video must download the theme webm into the .Themes
 * folder, set AppController.videoPath to it and open image selection. A second press must reuse
 * the stored file. setUp gives every test a running server, emptied static caches and storage
 * permission.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Activity.LyricalVideoActivity;
import com.pelbeno.vidplay.Activity.SpectrumVideoActivity;
import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.ImageSelectData.ImageSelectActivity;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VidPlay.VideoPreviewActivity;
import com.pelbeno.vidplay.listvid.SpectrumVideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpectrumTest {

    /**
     * Statics survive between tests in the sandbox, so each test first gets the server, emptied
     * caches and storage permission before any activity is built.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.resetState();
        TestSupport.grantStorage();
    }

    @Test
    public void spectrumShowsItsCategoriesAndTheFirstCategorysVideos() {
        SpectrumVideoActivity activity = Robolectric.buildActivity(SpectrumVideoActivity.class).setup().get();
        RecyclerView rvCategory = activity.findViewById(R.id.rvCategory);
        RecyclerView rvVideoData = activity.findViewById(R.id.rvVideoData);
        // Waiting on attached child views rather than on the adapter ensures rows are bound before
        // their texts are read.
        assertTrue(TestSupport.waitFor(() -> rvVideoData.getChildCount() > 0));

        // Categories keep the server's order and are compared as a list; video titles are compared
        // as sets because the list order can change.
        assertEquals(Arrays.asList("Love", "Birthday", "Bass Beats"), texts(rvCategory, R.id.tvName));
        // Both databases start with a "Love" category: these are the spectrum ones, not "Love Lines".
        assertEquals(new HashSet<>(Arrays.asList("Love Glow", "Heart Bars")), new HashSet<>(texts(rvVideoData, R.id.tvTitle)));
        // The media URLs are of the form the adapter's URL check accepts: the details row shows.
        assertEquals(View.VISIBLE, rvVideoData.getChildAt(0).findViewById(R.id.llDetails).getVisibility());
    }

    @Test
    public void afterLoadMoreATappedRowOpensTheVideoItShows() {
        SpectrumVideoActivity activity = Robolectric.buildActivity(SpectrumVideoActivity.class).setup().get();
        RecyclerView rvVideoData = activity.findViewById(R.id.rvVideoData);
        // Two videos fit on the screen, so the list's load-more runs after its first layouts; each further one runs
        // at the end of the list. Every load-more reshuffles the whole list, rows on screen included.
        assertTrue(TestSupport.waitFor(() -> rvVideoData.getAdapter() != null && rvVideoData.getAdapter().getItemCount() > 2));
        // Six rounds of idling, clicking every bound row and scrolling to the end give load-more
        // several chances to run and reshuffle while rows are on screen.
        for (int round = 0; round < 6; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (int i = 0; i < rvVideoData.getChildCount(); i++) {
                TextView title = rvVideoData.getChildAt(i).findViewById(R.id.tvTitle);
                if (title != null) {
                    // Each click is checked against the title read from the same row view just
                    // before, so a row whose data was swapped without a rebind would open the
                    // wrong video and fail here.
                    rvVideoData.getChildAt(i).performClick();
                    // getNextStartedActivity consumes the intent, so each check sees only the
                    // start caused by its own click.
                    Intent intent = shadowOf(activity).getNextStartedActivity();
                    assertEquals(VideoPreviewActivity.class.getName(), intent.getComponent().getClassName());
                    assertEquals(title.getText().toString(), intent.getStringExtra("name"));
                }
            }
            // A scroll far larger than the list reaches its end, which triggers the next
            // load-more.
            rvVideoData.scrollBy(0, 100_000);
        }
    }

    @Test
    public void lyricalReadsTheLyricalDatabase() {
        LyricalVideoActivity activity = Robolectric.buildActivity(LyricalVideoActivity.class).setup().get();
        RecyclerView rvVideoData = activity.findViewById(R.id.rvVideoData);
        assertTrue(TestSupport.waitFor(() -> rvVideoData.getChildCount() > 0));

        assertEquals(Arrays.asList("Love", "Festival"), texts(activity.findViewById(R.id.rvCategory), R.id.tvName));
        assertEquals(new HashSet<>(Arrays.asList("Love Lines", "Sweet Words")), new HashSet<>(texts(rvVideoData, R.id.tvTitle)));
    }

    @Test
    public void categoryTapOpensItsListAndCreateVideoDownloadsTheThemeOnce() {
        SpectrumVideoActivity activity = Robolectric.buildActivity(SpectrumVideoActivity.class).setup().get();
        RecyclerView rvCategory = activity.findViewById(R.id.rvCategory);
        // Exactly three category rows are awaited, so child 2 below is the third category, Bass
        // Beats.
        assertTrue(TestSupport.waitFor(() -> rvCategory.getChildCount() == 3));

        rvCategory.getChildAt(2).performClick();
        Intent listIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpectrumVideoListActivity.class.getName(), listIntent.getComponent().getClassName());
        assertEquals("Bass Beats", listIntent.getStringExtra("category"));

        // The list activity is built from the captured intent, which carries the category it must
        // show.
        SpectrumVideoListActivity list = Robolectric.buildActivity(SpectrumVideoListActivity.class, listIntent).setup().get();
        RecyclerView rvVideoData = list.findViewById(R.id.rvVideoData);
        assertTrue(TestSupport.waitFor(() -> rvVideoData.getChildCount() > 0));
        assertEquals(new HashSet<>(Arrays.asList("Deep Bass", "Bass Drop")), new HashSet<>(texts(rvVideoData, R.id.tvTitle)));

        rvVideoData.getChildAt(0).performClick();
        Intent previewIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        String webmUrl = previewIntent.getStringExtra("webmUrl");
        // The theme file is named after the preview's name extra: a name N gives <.Themes
        // dir>N.webm. Deleting it first forces the first Create Video press to download it.
        File theme = new File(Methods.getDirectory(".Themes") + previewIntent.getStringExtra("name") + ".webm");
        theme.delete();

        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.btnCreateVideo).performClick();
        // Image selection is started only once the download is done, so the test waits for that
        // start.
        assertTrue(TestSupport.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null));
        assertEquals(ImageSelectActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // The stub server serves the file from stubs/data/media named by the URL's last path
        // segment, so the stored theme must match that file's length.
        File served = new File("stubs/data/media", webmUrl.substring(webmUrl.lastIndexOf('/') + 1));
        assertEquals(served.length(), theme.length());
        assertEquals(theme.getAbsolutePath(), new File(AppController.videoPath).getAbsolutePath());

        // The theme is there now: image selection opens at once, with no download to wait for.
        long stored = theme.lastModified();
        // No wait this time: with the file present, image selection must start at once, and an
        // unchanged lastModified shows the file was not rewritten.
        VideoPreviewActivity again = Robolectric.buildActivity(VideoPreviewActivity.class, previewIntent).setup().get();
        again.findViewById(R.id.btnCreateVideo).performClick();
        assertEquals(ImageSelectActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(stored, theme.lastModified());
    }

    /** The texts of the bound rows, each once. */
    private static List<String> texts(RecyclerView recyclerView, int textId) {
        // Reads only the attached child views, so rows scrolled off screen are left out;
        // duplicates are dropped and first-seen order is kept.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView text = recyclerView.getChildAt(i).findViewById(textId);
            if (text != null && !texts.contains(text.getText().toString())) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}

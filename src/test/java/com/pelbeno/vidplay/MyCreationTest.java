/*
 * Robolectric tests of the My Creation screen's two tabs. The first tab lists .mp4 files from the
 * Videos directory and opens the player on a tap. The second lists .mp4 files under
 * Methods.rootDir and shows an empty view when there are none. Each test first clears the
 * directory it reads. Tests that check listings rebuild the fragment's view with
 * TestSupport.recreate and expect the same single item, so a rebuilt view must not list a file
 * twice.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VidPlay.VideoPlayerActivity;
import com.pelbeno.vidplay.createdatal.MyCreationActivity;
import com.pelbeno.vidplay.createdatal.VideoStatusCreationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    @Before
    public void setUp() {
        TestSupport.resetState();
        TestSupport.grantStorage();
    }

    @Test
    public void particleTabListsTheCreatedVideosAndATapPlaysOne() throws Exception {
        // Clearing the directory makes the single clip below the only item the list can show.
        File videos = new File(Methods.getDirectory("Videos"));
        for (File old : videos.listFiles()) {
            old.delete();
        }
        File clip = new File(videos, "17-12-2026-133000.mp4");
        // ffmpeg's lavfi colour source writes a one-second 72×128 blue clip; this needs ffmpeg on
        // the PATH, and inheritIO sends its errors to the test output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=72x128:d=1",
                "-y", clip.getAbsolutePath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());

        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView rvVideoData = activity.findViewById(R.id.rvVideoData);
        assertTrue(TestSupport.waitFor(() -> rvVideoData.getChildCount() > 0));
        assertEquals(1, rvVideoData.getAdapter().getItemCount());
        View row = rvVideoData.getChildAt(0);
        // The row title is the file name without its .mp4 extension.
        assertEquals("17-12-2026-133000", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());

        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player intent carries the absolute path under the videoPath extra.
        assertEquals(clip.getAbsolutePath(), intent.getStringExtra("videoPath"));

        // A view made again on the same fragment lists each video once.
        assertEquals(1, ((RecyclerView) TestSupport.recreate(activity, R.id.flFragment).findViewById(R.id.rvVideoData)).getAdapter().getItemCount());
    }

    @Test
    public void videoStatusTabListsEachDownloadOnceWhenItsViewIsMadeAgain() throws Exception {
        Methods.rootDir.mkdirs();
        deleteVideos(Methods.rootDir);
        // Three arbitrary bytes under an .mp4 name are enough for the status list to show the
        // file.
        Files.write(new File(Methods.rootDir, "Saved.mp4").toPath(), new byte[]{1, 2, 3});

        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting a tab swaps the fragment in flFragment, so the test waits until the status
        // fragment is the one there.
        assertTrue(TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.flFragment) instanceof VideoStatusCreationFragment));
        assertEquals(1, ((RecyclerView) TestSupport.recreate(activity, R.id.flFragment).findViewById(R.id.rvVideoData)).getAdapter().getItemCount());
    }

    @Test
    public void videoStatusTabShowsItsEmptyViewWhenNothingWasDownloaded() {
        Methods.rootDir.mkdirs();
        deleteVideos(Methods.rootDir);

        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.flFragment) instanceof VideoStatusCreationFragment));

        View fragment = activity.getSupportFragmentManager().findFragmentById(R.id.flFragment).getView();
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(View.GONE, fragment.findViewById(R.id.rvVideoData).getVisibility());
    }

    /**
     * Recurses into subdirectories and deletes every file whose name contains .mp4 anywhere, so a
     * name like a.mp4.part goes too. Other files and the directories stay. A null listing, from a
     * non-directory or an I/O error, is skipped.
     */
    private static void deleteVideos(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteVideos(file);
                } else if (file.getName().contains(".mp4")) {
                    file.delete();
                }
            }
        }
    }
}

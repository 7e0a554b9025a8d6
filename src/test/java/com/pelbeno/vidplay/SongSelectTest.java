/*
 * Drives the song picker end to end. Once the app's launch has filled the splash caches, it
 * switches to the Sad tab and checks that the list mirrors SplashActivity.songSad. It then makes
 * one row's download fail against a missing URL, and downloads the first row for real. A failed
 * download must reset that row and keep the screen open. A successful one must set
 * AppController.audioPath to the saved mp3 and finish the activity.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Activity.SplashActivity;
import com.pelbeno.vidplay.Activity.singdata.SongSelectActivity;
import com.pelbeno.vidplay.Adapter.AudioAdapter;
import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.Staticdat.Methods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SongSelectTest {

    @Test
    public void categoryListsItsSongsAndADownloadBecomesTheAudio() {
        TestSupport.resetState();
        TestSupport.launchApp();
        // Empties the audio folder, so the file checked at the end has to be written by this
        // download rather than found already there.
        for (File file : new File(Methods.getDirectory(".Audio")).listFiles()) {
            file.delete();
        }
        SongSelectActivity activity = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        // The Love tab loads at start; its answer must not land after the Sad one.
        assertTrue(TestSupport.waitFor(() -> SplashActivity.isSongLoveLoaded));

        activity.findViewById(R.id.llSad).performClick();
        RecyclerView list = activity.findViewById(R.id.rvAudioData);
        // A view holder for position 0 exists only once the adapter is set and a layout has bound
        // the row, so this wait covers both the loaded data and the first bind.
        assertTrue(TestSupport.waitFor(() -> SplashActivity.isSongSadLoaded && list.findViewHolderForAdapterPosition(0) != null));
        assertEquals(SplashActivity.songSad.size(), list.getAdapter().getItemCount());
        // At least two rows are needed: row 1 is made to fail and row 0 to succeed.
        assertTrue(SplashActivity.songSad.size() >= 2);

        // A download that fails leaves its row ready for another try, and says so.
        SplashActivity.songSad.get(1).setMp3("http://media.vidplay.test/media/missing.mp3");
        ((AudioAdapter.ItemHolder) list.findViewHolderForAdapterPosition(1)).llDownload.performClick();
        assertTrue(TestSupport.waitFor(() -> "Download failed. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TestSupport.waitFor(() -> {
            AudioAdapter.ItemHolder failed = (AudioAdapter.ItemHolder) list.findViewHolderForAdapterPosition(1);
            return failed != null && failed.llDownload.getVisibility() == View.VISIBLE
                    && failed.progressBar.getVisibility() == View.GONE && failed.tvPercentage.getVisibility() == View.GONE;
        }));
        // Staying open after the failure is the contrast to the finish that is checked once a
        // download succeeds.
        assertFalse(activity.isFinishing());

        AudioAdapter.ItemHolder holder = (AudioAdapter.ItemHolder) list.findViewHolderForAdapterPosition(0);
        String name = holder.tvTitle.getText().toString();
        assertTrue(name, name.startsWith("sad_"));
        holder.llDownload.performClick();

        // The directory string is joined directly to the row title plus ".mp3", so a title sad_x
        // maps to <.Audio dir>sad_x.mp3; this relies on getDirectory's result ending with a
        // separator.
        String expected = Methods.getDirectory(".Audio") + name + ".mp3";
        assertTrue(TestSupport.waitFor(() -> expected.equals(AppController.audioPath)));
        assertTrue(new File(expected).length() > 0);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests of the image picker, run against five 32×32 JPEGs written into two DCIM
 * folders. Holiday holds two images and Family holds three. Set-up writes the files and then has
 * the AppController singleton scan folders. Each test reads album and selection state from the
 * singleton while it taps through the activity. The helpers launch a picker and wait until its
 * grid has rows, fetch a row view once its holder is bound, and read the count label. Tests cover
 * switching albums, the three-image minimum before Next, returning a result when opened from the
 * preview, and removing and clearing picks in the sliding panel.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.ImageCreator.ImageData;
import com.pelbeno.vidplay.CommonClass.ImageCreator.VerticalSlidingPanel;
import com.pelbeno.vidplay.ImageSelectData.ImagePreviewActivity;
import com.pelbeno.vidplay.ImageSelectData.ImageSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectTest {
    /**
     * The singleton that holds the scanned albums, the selected folder and the selected images;
     * tests assert on it directly.
     */
    private AppController app;

    @Before
    public void setUp() throws IOException {
        TestSupport.resetState();
        TestSupport.grantStorage();
        TestSupport.installGallery();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Each file gets its own colour and modification time; the folders get different sizes, so
        // the two albums are told apart.
        writeJpeg(new File(dcim, "Holiday/h1.jpg"), Color.RED, 1_000_000L);
        writeJpeg(new File(dcim, "Holiday/h2.jpg"), Color.GREEN, 2_000_000L);
        writeJpeg(new File(dcim, "Family/f1.jpg"), Color.BLUE, 3_000_000L);
        writeJpeg(new File(dcim, "Family/f2.jpg"), Color.YELLOW, 4_000_000L);
        writeJpeg(new File(dcim, "Family/f3.jpg"), Color.CYAN, 5_000_000L);
        app = AppController.getContext();
        // The scan runs after the files exist; getAllAlbum and getImageByAlbum later read what it
        // found.
        app.getFolderList();
    }

    /**
     * Writes a solid-colour JPEG with java.awt, which is available because Robolectric tests run
     * on the desktop JVM.
     */
    private static void writeJpeg(File file, Color color, long modified) throws IOException {
        file.getParentFile().mkdirs();
        // TYPE_INT_RGB has no alpha channel, which ImageIO's JPEG writer needs to write the image.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        // The modification time is set after the write, since writing resets it to the current
        // time.
        file.setLastModified(modified);
    }

    private static ImageSelectActivity launch(Intent intent) {
        ImageSelectActivity activity = Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.mRecyclerViewImageAlbum);
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() > 0));
        return activity;
    }

    /**
     * The waitFor result is ignored; if the holder never binds, the next line throws a
     * NullPointerException instead of failing an assert.
     */
    private static View item(Activity activity, int recyclerId, int position) {
        RecyclerView rv = activity.findViewById(recyclerId);
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvImageCount)).getText().toString();
    }

    @Test
    public void choosingAnotherAlbumShowsItsImages() {
        // Two folders with images give exactly two albums.
        assertEquals(2, app.getAllAlbum().size());
        ImageSelectActivity activity = launch(new Intent());
        RecyclerView albums = activity.findViewById(R.id.mRecyclerViewAlbum);
        RecyclerView grid = activity.findViewById(R.id.mRecyclerViewImageAlbum);
        String first = app.getSelectedFolderId();
        assertEquals(app.getImageByAlbum(first).size(), grid.getAdapter().getItemCount());

        // Looks for an album row whose name differs from the current album's folder. With two
        // albums only one row matches. If none did, other would stay -1 and item would fail.
        int other = -1;
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            TextView name = item(activity, R.id.mRecyclerViewAlbum, i).findViewById(R.id.tvAlbumName);
            if (!name.getText().toString().equals(app.getImageByAlbum(first).get(0).folderName)) {
                other = i;
            }
        }
        item(activity, R.id.mRecyclerViewAlbum, other).performClick();
        String second = app.getSelectedFolderId();
        assertNotEquals(first, second);
        // Both the adapter count and the laid-out children must match, because the adapter can
        // change before the grid lays out its rows.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == app.getImageByAlbum(second).size()
                && grid.getChildCount() == app.getImageByAlbum(second).size()));
        for (ImageData data : app.getImageByAlbum(second)) {
            // Each image path contains its folder name and a slash, so it lies in that album's
            // folder.
            assertTrue(data.imagePath.contains(data.folderName + "/"));
            assertEquals(app.getImageByAlbum(second).get(0).folderName, data.folderName);
        }
    }

    @Test
    public void nextNeedsThreeImagesThenOpensPreview() {
        ImageSelectActivity activity = launch(new Intent());
        // Tapping the same tile twice adds it twice, so the count reads 2.
        item(activity, R.id.mRecyclerViewImageAlbum, 0).performClick();
        item(activity, R.id.mRecyclerViewImageAlbum, 0).performClick();
        assertEquals("Image(2)", count(activity));

        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("Select atleast 3 images to create video.", ShadowToast.getTextOfLatestToast());
        // Below three picks, Next only shows the toast and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        item(activity, R.id.mRecyclerViewImageAlbum, 1).performClick();
        assertEquals("Image(3)", count(activity));
        // The same image twice shows its count on the tile.
        TestSupport.waitFor(() -> "2".equals(((TextView) item(activity, R.id.mRecyclerViewImageAlbum, 0)
                .findViewById(R.id.tvSelectedCount)).getText().toString()));
        assertEquals(View.VISIBLE, item(activity, R.id.mRecyclerViewImageAlbum, 0).findViewById(R.id.tvSelectedCount).getVisibility());

        activity.findViewById(R.id.btnNext).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void fromPreviewNextReturnsOk() {
        // With EXTRA_FROM_PREVIEW set, Next finishes the picker with RESULT_OK instead of opening
        // a preview.
        Intent intent = new Intent().putExtra(ImageSelectActivity.EXTRA_FROM_PREVIEW, true);
        ImageSelectActivity activity = launch(intent);
        // Three taps on one image meet the three-image minimum, since repeats count.
        for (int i = 0; i < 3; i++) {
            item(activity, R.id.mRecyclerViewImageAlbum, 0).performClick();
        }
        activity.findViewById(R.id.btnNext).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(3, app.getSelectedImages().size());
    }

    @Test
    public void panelRemovesAndClearsSelection() {
        ImageSelectActivity activity = launch(new Intent());
        // i % 2 taps positions 0, 1, 0, so the selection is image 0, image 1, image 0, and its
        // entry at index 1 is image 1, picked once.
        for (int i = 0; i < 3; i++) {
            item(activity, R.id.mRecyclerViewImageAlbum, i % 2).performClick();
        }
        ImageData second = app.getSelectedImages().get(1);
        assertEquals(1, second.imageCount);
        View empty = activity.findViewById(R.id.mLinearLayoutList_Empty);
        assertEquals(View.GONE, empty.getVisibility());

        // A tap on the header expands the panel, which shows the remove controls.
        VerticalSlidingPanel panel = activity.findViewById(R.id.overview_panel);
        View header = activity.findViewById(R.id.mRelativeLayout_panle_header);
        // The header's parent is measured before the tap; it moves up when the panel expands.
        int collapsedTop = ((View) header.getParent()).getTop();
        header.performClick();
        assertTrue(panel.isExpanded());
        assertTrue(TestSupport.waitFor(() -> ((View) header.getParent()).getTop() < collapsedTop));
        assertEquals(View.GONE, activity.findViewById(R.id.mLinearLayoutDefault_Panel).getVisibility());
        View remove = item(activity, R.id.rvSelectedImagesList, 1).findViewById(R.id.tvRemove);
        assertTrue(TestSupport.waitFor(() -> remove.getVisibility() == View.VISIBLE));

        remove.performClick();
        assertEquals(2, app.getSelectedImages().size());
        // Removal also resets imageCount on the same ImageData object captured from the selection
        // list.
        assertEquals(0, second.imageCount);
        assertEquals("Image(2)", count(activity));

        // Back first collapses the panel and keeps the screen.
        activity.onBackPressed();
        assertFalse(panel.isExpanded());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mLinearLayoutDefault_Panel).getVisibility());

        // Clear drops every pick at once, and the empty view comes back.
        activity.findViewById(R.id.btnClear).performClick();
        assertEquals(0, app.getSelectedImages().size());
        assertEquals("Image(0)", count(activity));
        assertTrue(TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE));
    }
}

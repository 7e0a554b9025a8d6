/*
 * Robolectric tests of the frame-rendering service. setUp resets shared state, grants storage and
 * selects three solid 90x160 PNGs, red, green and blue, written under DCIM/Test. start launches
 * the service with a theme name through onStartCommand. Each test waits until isImageComplate is
 * set, which the service does on the main thread after its worker ends. It then reads
 * AppController.videoImages and checks that the service stopped itself.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.ImageCreator.ImageData;
import com.pelbeno.vidplay.Service.ImageCreatorService;
import com.pelbeno.vidplay.Staticdat.Methods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ImageCreatorServiceTest {

    @Before
    public void setUp() throws IOException {
        TestSupport.resetState();
        TestSupport.grantStorage();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            AppController.getContext().addSelectedImage(image("pic" + i + ".png", colors[i]));
        }
    }

    /**
     * Writes a PNG filled with the given colour and returns an ImageData pointing at it; only
     * imagePath is set.
     */
    static ImageData image(String name, int color) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Test");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageData data = new ImageData();
        data.imagePath = file.getAbsolutePath();
        return data;
    }

    private ServiceController<ImageCreatorService> start(String theme) {
        Intent intent = new Intent().putExtra("selected_theme", theme);
        // startCommand(0, 1) passes flags 0 and start id 1. The worker later calls stopSelf with
        // that id, which isStoppedBySelf confirms.
        return Robolectric.buildService(ImageCreatorService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void threeImagesGiveSixtyJpegFramesInOrder() throws IOException {
        // A stale frame of an earlier, longer run must not extend the sequence.
        File stale = new File(Methods.getDirectory(".Images") + "img60.jpg");
        new FileOutputStream(stale).close();

        ServiceController<ImageCreatorService> controller = start("Fade");
        assertTrue(TestSupport.waitFor(() -> ImageCreatorService.isImageComplate));

        // Three images make two pairs, and each pair gives 30 frames, so there are 60 paths, img00
        // to img59.
        assertEquals(60, AppController.videoImages.size());
        for (int i = 0; i < 60; i++) {
            File frame = new File(AppController.videoImages.get(i));
            assertEquals(String.format("img%02d.jpg", i), frame.getName());
            assertEquals(new File(Methods.getDirectory(".Images")), frame.getParentFile());
            byte[] magic = new byte[2];
            try (FileInputStream in = new FileInputStream(frame)) {
                in.read(magic);
            }
            // 0xFF 0xD8 are the first two bytes of every JPEG file, so this checks the real format
            // rather than only the name.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, magic);
        }
        assertFalse(stale.exists());
        // Fade runs from the first image of each pair to the second.
        assertColor(Color.RED, 0);
        // Frame 29 is drawn at progress 29 / 29 = 1, so it already shows the second image of the
        // first pair. Frame 30 restarts at 0 with green as the first image of the next pair.
        assertColor(Color.GREEN, 29);
        assertColor(Color.GREEN, 30);
        assertColor(Color.BLUE, 59);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void isBreakStopsTheRun() {
        // With isBreak set before the start, the drawing loop never runs, so no frame is written
        // or listed. The end step still marks completion and stops the service.
        AppController.isBreak = true;
        ServiceController<ImageCreatorService> controller = start("Random");
        assertTrue(TestSupport.waitFor(() -> ImageCreatorService.isImageComplate));
        assertEquals(0, AppController.videoImages.size());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    static void assertColor(int expected, int frame) throws IOException {
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(AppController.videoImages.get(frame))) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        assertEquals(AppController.VIDEO_WIDTH, bitmap.getWidth());
        assertEquals(AppController.VIDEO_HEIGHT, bitmap.getHeight());
        // Only the centre pixel is sampled: the source is fitted inside the frame and centred, so
        // the middle falls on the image rather than on the black border.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // A tolerance of 16 per channel allows for the loss from JPEG compression at quality 90.
        assertTrue("frame " + frame, Math.abs(Color.red(pixel) - Color.red(expected)) < 16
                && Math.abs(Color.green(pixel) - Color.green(expected)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 16);
    }
}

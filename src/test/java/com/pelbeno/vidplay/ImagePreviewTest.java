/*
 * Robolectric tests of the image preview screen and the frame rendering it starts. Set-up clears
 * the shared state, copies a theme video into the cache, selects a red and a blue image with
 * SlideLeft as the current theme, then builds the activity. That start queues a service intent.
 * Tests run the service themselves by building ImageCreatorService from that intent, then wait on
 * its static isImageComplate flag. They read private activity fields through ReflectionHelpers.
 * Because the static AppController selection and paths carry over between tests, set-up fills them
 * before each activity is built, and the @After step drains the preview's threads.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Activity.SplashActivity;
import com.pelbeno.vidplay.Adapter.EffectAdapter;
import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.ImageCreator.THEMES;
import com.pelbeno.vidplay.CommonClass.VideoType;
import com.pelbeno.vidplay.ImageSelectData.ImagePreviewActivity;
import com.pelbeno.vidplay.ImageSelectData.ImageSelectActivity;
import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.Service.ImageCreatorService;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VidPlay.VideoCreatorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    /**
     * The application shadow is used to pop the service intents the preview started; its cache dir
     * holds the theme copy.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ImagePreviewActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetState();
        TestSupport.useFfprobeDurations();
        TestSupport.launchApp();
        AppController.videoType = VideoType.SPECTRUM;
        // The theme chosen before image selection: the overlay, and the music until a song is picked.
        File theme = new File(app.getCacheDir(), "theme.webm");
        // REPLACE_EXISTING lets the copy succeed when theme.webm is already in the cache; without
        // it Files.copy throws FileAlreadyExistsException.
        Files.copy(Paths.get("stubs/data/media/spectrum_love_1.webm"), theme.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AppController.videoPath = theme.getAbsolutePath();
        // Two solid colours, red then blue, give the fade test a colour ramp it can check frame by
        // frame.
        AppController.getContext().addSelectedImage(ImageCreatorServiceTest.image("a.png", Color.RED));
        AppController.getContext().addSelectedImage(ImageCreatorServiceTest.image("b.png", Color.BLUE));
        // The theme chosen on an earlier visit.
        AppController.getContext().setCurrentTheme(THEMES.SlideLeft.toString());
        // setup() runs the activity to resumed, which is where the first service start and the
        // music loader come from.
        activity = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get();
    }

    /**
     * The preview's music loader posts its playback start to the main thread when it is done: waits for each of its threads
     * and runs what they posted here, so that nothing of this test lands in the next test's set-up.
     */
    @After
    public void finishPreviewThreads() throws InterruptedException {
        // Binary names of nested and anonymous classes begin with the outer name and a dollar
        // sign, so only threads whose class is declared inside the activity match.
        String prefix = ImagePreviewActivity.class.getName() + "$";
        boolean joined = true;
        // Idling the looper can run posted work that starts more such threads, so passes repeat
        // until one finds nothing to join.
        while (joined) {
            joined = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith(prefix)) {
                    thread.join();
                    joined = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void themeTapRestartsThePreviewWithThatTheme() {
        // Renders the frames the preview asked for, so that a restart starts the service again.
        renderStartedFrames();
        // mPlayer is only set once the music loader has finished, so the test waits for it before
        // capturing the player to check later.
        assertTrue(TestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "mPlayer") != null));
        MediaPlayer music = ReflectionHelpers.getField(activity, "mPlayer");

        activity.findViewById(R.id.llTheme).performClick();
        RecyclerView themes = activity.findViewById(R.id.mRecyclerViewThemes);
        // The adapter position is taken as the enum ordinal, so the list is expected to show the
        // themes in THEMES order.
        int position = THEMES.SlideUp.ordinal();
        assertTrue(TestSupport.waitFor(() -> themes.findViewHolderForAdapterPosition(position) != null));
        themes.findViewHolderForAdapterPosition(position).itemView.performClick();

        assertEquals("SlideUp", AppController.getContext().getCurrentTheme());
        // Each getNextStartedService call removes one intent, so the loop keeps popping until a
        // start carries the SlideUp extra.
        assertTrue(TestSupport.waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            return intent != null && "SlideUp".equals(intent.getStringExtra("selected_theme"));
        }));
        // The music player that the restart replaced is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void pauseAndPlayBeforeTheNextFrameKeepsOneFramePerTick() {
        renderStartedFrames();
        assertTrue(TestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "mPlayer") != null));
        // Two taps pause and then resume before the next frame is due.
        activity.findViewById(R.id.video_clicker).performClick();
        activity.findViewById(R.id.video_clicker).performClick();

        int start = ReflectionHelpers.getField(activity, "imageIndex");
        float seconds = ReflectionHelpers.getField(activity, "seconds");
        // The idle time is five ticks of round(seconds × 50) ms each; with seconds = 2 that is 100
        // ms a tick and 500 ms in all. An extra callback scheduled by the pause and resume would
        // move imageIndex past start + 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 * Math.round(seconds * 50)));
        assertEquals(start + 5, (int) ReflectionHelpers.getField(activity, "imageIndex"));
    }

    @Test
    public void aThemeTappedWhileFramesRenderGivesTheWholeSequenceInThatThemeAndSaveMakesTheVideo() throws Exception {
        activity.findViewById(R.id.llTheme).performClick();
        RecyclerView themes = activity.findViewById(R.id.mRecyclerViewThemes);
        int fade = THEMES.Fade.ordinal();
        assertTrue(TestSupport.waitFor(() -> themes.findViewHolderForAdapterPosition(fade) != null));

        // Deleting the first frame file lets its reappearance mark the moment this run has written
        // its first frame.
        File first = new File(Methods.getDirectory(".Images"), "img00.jpg");
        first.delete();
        Robolectric.buildService(ImageCreatorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The tap comes once the first frame is written, while the run goes on.
        for (int i = 0; i < 10_000 && !first.exists(); i++) {
            Thread.sleep(1);
        }
        themes.findViewHolderForAdapterPosition(fade).itemView.performClick();
        assertTrue(TestSupport.waitFor(() -> ImageCreatorService.isImageComplate));

        // 30 frames for two images here and 60 for three in the add-image test match 30 frames per
        // step between consecutive images.
        assertEquals(30, AppController.videoImages.size());
        for (int i = 0; i < 30; i++) {
            assertEquals(new File(Methods.getDirectory(".Images"), String.format("img%02d.jpg", i)).getAbsolutePath(),
                    AppController.videoImages.get(i));
            // Fade, from the red image to the blue one.
            float progress = i / 29f;
            ImageCreatorServiceTest.assertColor(Color.rgb(Math.round(255 * (1 - progress)), 0, Math.round(255 * progress)), i);
        }

        activity.findViewById(R.id.llSave).performClick();
        assertEquals(VideoCreatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // VideoCreatorTest.create drives the creator screen through its skip button and returns a
        // path, and the file there must not be empty.
        assertTrue(new File(VideoCreatorTest.create(R.id.btnSkip)).length() > 0);
    }

    @Test
    public void addImageReturnsToThisPreviewWhichRendersTheNewCount() {
        renderStartedFrames();

        activity.findViewById(R.id.llAddImage).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
        // A new picker, not the one that opened this preview brought back to the front.
        assertEquals(0, pick.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The gallery and folder list are loaded before the picker is built, so its grid has
        // images to tap.
        TestSupport.installGallery();
        AppController.getContext().getFolderList();
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.mRecyclerViewImageAlbum);
        assertTrue(TestSupport.waitFor(() -> grid.getChildCount() > 0));
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.btnNext).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker finishes with a result instead of opening a second preview.
        assertNull(shadowOf(picker).getNextStartedActivity());

        // Old service starts are cleared so renderStartedFrames pops the start caused by the
        // result and not a leftover.
        shadowOf(app).clearStartedServices();
        // The same pick intent is passed back, so the result matches the request the preview made.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        renderStartedFrames();
        assertEquals(60, AppController.videoImages.size());
    }

    /** Runs the service start that the preview asked for until its frames are rendered. */
    private void renderStartedFrames() {
        // Flags 0 and start id 1 feed onStartCommand the intent popped from the application
        // shadow.
        Robolectric.buildService(ImageCreatorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(TestSupport.waitFor(() -> ImageCreatorService.isImageComplate));
    }

    @Test
    public void effectCategoryListsServerItemsAndDownloadsOne() {
        // Emptying .Themes lets the final file count prove that exactly one effect was downloaded.
        for (File file : new File(Methods.getDirectory(".Themes")).listFiles()) {
            file.delete();
        }
        activity.findViewById(R.id.llLoveSpectrum).performClick();
        RecyclerView effects = activity.findViewById(R.id.mRecyclerViewEffect);
        // Position 1 must be bound, so the list has to hold at least two effects first.
        assertTrue(TestSupport.waitFor(() -> effects.getAdapter() != null && effects.findViewHolderForAdapterPosition(1) != null));

        Set<String> names = new HashSet<>();
        for (VideoDetails details : SplashActivity.specLove) {
            names.add(details.getName());
        }
        // Comparing sets ignores the order the server returns the effects in.
        assertEquals(new HashSet<>(java.util.Arrays.asList("spectrum_love_1", "spectrum_love_2")), names);

        EffectAdapter.ItemHolder holder = (EffectAdapter.ItemHolder) effects.findViewHolderForAdapterPosition(1);
        String name = SplashActivity.specLove.get(1).getName();
        // The title check at position 1 ties the adapter order to the order of
        // SplashActivity.specLove.
        assertEquals(name, holder.tvTitle.getText().toString());
        holder.llMain.performClick();

        // The name is joined without a separator, so this expects the directory string to end with
        // one.
        String expected = Methods.getDirectory(".Themes") + name + ".webm";
        assertTrue(TestSupport.waitFor(() -> expected.equals(AppController.videoPath)));
        assertTrue(new File(expected).length() > 0);
        assertEquals(1, new File(Methods.getDirectory(".Themes")).list().length);
    }
}

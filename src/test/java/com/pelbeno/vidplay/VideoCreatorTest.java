/*
 * Runs VideoCreatorActivity's real two-pass encode with the ffmpeg and ffprobe tools on the host,
 * over three solid-colour 720x1280 frames and the stored Love Glow spectrum theme. create starts
 * the flow from the creator's dialog, waits for the player to start and checks the output's first
 * pixel. run executes a tool and requires exit code 0. The tests cover output with and without a
 * song, failure of each pass, and the share buttons of VideoPlayerActivity.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.VideoType;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VidPlay.VideoCreatorActivity;
import com.pelbeno.vidplay.VidPlay.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class VideoCreatorTest {

    @Before
    public void setUp() throws Exception {
        // Before each test, frames and theme are written and AppController is set to a spectrum
        // video over that theme, so the creator starts with a full selection.
        TestSupport.resetState();
        TestSupport.grantStorage();
        TestSupport.useFfprobeDurations();
        // The frames ImageCreatorService would have written.
        String images = Methods.getDirectory(".Images");
        // Index 0 is red, which gives img00.jpg the colour the pixel check in create looks for.
        String[] colours = {"red", "green", "blue"};
        for (int i = 0; i < colours.length; i++) {
            // lavfi's color source renders one solid frame of the given size; for example, i = 1
            // writes a green img01.jpg.
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=" + colours[i] + ":s=720x1280",
                    "-frames:v", "1", "-y", images + "img0" + i + ".jpg");
        }
        File theme = new File(Methods.getDirectory(".Themes") + "Love Glow.webm");
        Files.copy(Paths.get("stubs/data/media/spectrum_love_1.webm"), theme.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AppController.videoType = VideoType.SPECTRUM;
        AppController.videoPath = theme.getAbsolutePath();
    }

    @Test
    public void themeOverFramesWithTheSongBecomesA720x1280VideoWithAudio() throws Exception {
        // A real mp3 from the stub data gives the output an audio stream for ffprobe to find.
        AppController.audioPath = new File("stubs/data/media/love_melody_1.mp3").getAbsolutePath();
        String video = create(R.id.btnWatch);

        assertTrue(video.startsWith(Methods.getDirectory("Videos")));
        // The name is digit groups of two, two, four and six joined by dashes, ending in .mp4.
        assertTrue(new File(video).getName().matches("\\d\\d-\\d\\d-\\d{4}-\\d{6}\\.mp4"));
        // ffprobe prints key=value lines per stream, so plain substring checks find the codec,
        // size and audio type.
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,codec_type,width,height", video);
        assertTrue(streams, streams.contains("codec_name=h264") && streams.contains("width=720") && streams.contains("height=1280"));
        assertTrue(streams, streams.contains("codec_type=audio"));
    }

    @Test
    public void withoutASongTheVideoHasNoAudio() throws Exception {
        // With an empty audio path and the skip button, no audio stream may be produced.
        AppController.audioPath = "";
        String video = create(R.id.btnSkip);

        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,codec_type", video);
        assertTrue(streams, streams.contains("codec_name=h264"));
        assertFalse(streams, streams.contains("codec_type=audio"));
    }

    @Test
    public void aFailedPassSaysSoAndClosesTheScreen() {
        AppController.audioPath = "";
        // The watermark pass fails: no watermark was copied.
        assertFailsAt("Process Running (2/2)");
        // The first pass fails: no frames.
        for (File image : new File(Methods.getDirectory(".Images")).listFiles()) {
            image.delete();
        }
        assertFailsAt("Process Running (1/2)");
    }

    private static void assertFailsAt(String process) {
        VideoCreatorActivity creator = Robolectric.buildActivity(VideoCreatorActivity.class).setup().get();
        // The creator opens its dialog on start; skip begins the encode without a song.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSkip).performClick();
        assertTrue(TestSupport.waitFor(creator::isFinishing));
        assertEquals(process, ((TextView) creator.findViewById(R.id.tvProcess)).getText().toString());
        assertEquals("Video creation failed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(creator).getNextStartedActivity());
    }

    @Test
    public void playerSharesToAnInstalledAppElseToastsAndOtherGoesThroughTheChooser() throws Exception {
        // Three known bytes let each share's content URI be checked against the file's contents.
        File clip = new File(Methods.getDirectory("Videos"), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{4, 5, 6});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoPath", clip.getAbsolutePath());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        player.findViewById(R.id.llOther).performClick();
        // The Other button wraps its share intent in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent other = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", other.getType());
        TestSupport.assertSharesTheFile(other, new byte[]{4, 5, 6});

        // The WhatsApp share is addressed by package and must carry the same readable content URI.
        player.findViewById(R.id.llWhatsapp).performClick();
        Intent whatsapp = shadowOf(player).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        TestSupport.assertSharesTheFile(whatsapp, new byte[]{4, 5, 6});

        // Nothing here handles Instagram's share intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent nothing resolves throws
        // ActivityNotFoundException; the toast shows that the player handles this.
        player.findViewById(R.id.llInstagram).performClick();
        assertEquals("Instagram not installed.", ShadowToast.getTextOfLatestToast());
    }

    /** Runs the creator's flow from its dialog and returns the file the player is opened on; the frames start red. */
    static String create(int button) throws Exception {
        // The watermark the dashboard copies.
        Files.copy(Paths.get("src/main/assets/watermark.png"),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "watermark.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The watermark must be in the files dir before the creator is built, since the second
        // pass needs it; assertFailsAt skips this copy so that pass fails.
        VideoCreatorActivity creator = Robolectric.buildActivity(VideoCreatorActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Success shows only as the player being started, so the wait is on that intent.
        assertTrue(TestSupport.waitFor(() -> shadowOf(creator).peekNextStartedActivity() != null));

        assertEquals("Process Running (2/2)", ((TextView) creator.findViewById(R.id.tvProcess)).getText().toString());
        assertTrue(((TextView) creator.findViewById(R.id.tvPercentage)).getText().toString().startsWith("Video Saving "));
        Intent intent = shadowOf(creator).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        String video = intent.getStringExtra("videoPath");
        // The theme's transparent corner shows the first frame (red) through it, not the theme's black.
        Process pixel = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video, "-frames:v", "1",
                "-vf", "crop=8:8:0:0,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        // Cropping the top-left 8x8 block, scaling it to 1x1 and writing rgb24 leaves exactly
        // three bytes: red, green and blue.
        byte[] rgb = pixel.getInputStream().readAllBytes();
        assertEquals(0, pixel.waitFor());
        // Java bytes are signed, so & 0xff maps them to 0 to 255 before comparing; red above 200
        // with the others below 60 passes.
        assertTrue((rgb[0] & 0xff) > 200 && (rgb[1] & 0xff) < 60 && (rgb[2] & 0xff) < 60);
        return video;
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The combined output is the assertion message, so a non-zero exit shows the tool's own
        // error text.
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}

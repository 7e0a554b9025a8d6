// Stand-in written for this project: a media-info provider for Robolectric's ShadowMediaPlayer that
// reads the real duration of a file (or an http URL) with the host's ffprobe, so that
// MediaPlayer.create(...).getDuration() sees the media's length. ffprobe takes the JVM's HTTP proxy, if set.
package host;

import android.net.Uri;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class FfprobeMediaInfo implements ShadowMediaPlayer.MediaInfoProvider {

    /** The media's duration in ms with no preparation delay; a default MediaInfo when ffprobe can't tell. */
    @Override
    public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
        String source = sourceOf(dataSource);
        if (source != null) {
            if (source.startsWith("file:")) {
                source = Uri.parse(source).getPath();
            }
            Integer duration = (source.startsWith("/") || source.startsWith("http://") || source.startsWith("https://"))
                    ? probeDuration(source) : null;
            if (duration != null) {
                return new ShadowMediaPlayer.MediaInfo(duration, 0);
            }
        }
        return new ShadowMediaPlayer.MediaInfo();
    }

    // DataSource keeps the path or URI string it was made from in a private field and has no getter.
    private static String sourceOf(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Integer probeDuration(String source) {
        try {
            ProcessBuilder builder = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", source).redirectErrorStream(true);
            String proxyHost = System.getProperty("http.proxyHost");
            if (proxyHost != null) {
                builder.environment().put("http_proxy", "http://" + proxyHost + ":" + System.getProperty("http.proxyPort", "80"));
            }
            Process process = builder.start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(output);
            }
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return null;
            }
            if (process.exitValue() != 0) {
                return null;
            }
            return (int) Math.round(Double.parseDouble(output.toString(StandardCharsets.UTF_8).trim()) * 1000);
        } catch (Exception e) {
            return null;
        }
    }
}

package com.pelbeno.vidplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelbeno.vidplay.Activity.SplashActivity;
import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.Staticdat.Methods;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import host.FfprobeMediaInfo;
import host.MediaStoreProvider;
import stubserver.StubServer;

/** The host's part for tests and the start launcher: stub server, permissions, gallery, media durations, waiting. */
public final class TestSupport {
    public static final int PORT = Integer.parseInt(System.getenv().getOrDefault("STUB_PORT", "8089"));

    private TestSupport() {
    }

    /**
     * Starts the stub server on this machine unless something already listens on its port, and makes it the JVM's HTTP
     * proxy: the data's media URLs name a host that is never resolved (localhost stays direct).
     */
    public static synchronized void startServer() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        try (Socket ignored = new Socket("localhost", PORT)) {
            return;
        } catch (IOException notListening) {
            // start it below
        }
        try {
            StubServer.start(PORT, Paths.get("stubs/data"));
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, with its clock following real time, until the condition holds or 60 s pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void installGallery() {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    public static void useFfprobeDurations() {
        ShadowMediaPlayer.setMediaInfoProvider(new FfprobeMediaInfo());
    }

    /** Starts the app as the launcher does and returns the intent the splash starts once it is done. */
    public static Intent launchApp() {
        grantStorage();
        startServer();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Detaches the fragment shown in the container and attaches it again, as a back stack does; returns its new view. */
    public static View recreate(FragmentActivity activity, int containerId) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        return fragment.getView();
    }

    /** Another app is handed a content URI it may read, which gives these bytes. */
    public static void assertSharesTheFile(Intent share, byte[] expected) throws IOException {
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            assertArrayEquals(expected, in.readAllBytes());
        }
    }

    /** Statics outlive a test in the sandbox: empties SplashActivity's caches and AppController's selection. */
    public static void resetState() {
        try {
            for (Field field : SplashActivity.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else if (field.getType() == ArrayList.class) {
                    ((ArrayList<?>) field.get(null)).clear();
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Each test has external storage of its own: what was worked out from an earlier test's is worked out again.
        Methods.rootDir = new File(Environment.getExternalStorageDirectory(), "VidPlay/Video Status");
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        AppController.selectedImages.clear();
        AppController.videoImages.clear();
        AppController.audioPath = null;
        AppController.videoPath = null;
        AppController.isBreak = false;
        AppController.isDownloaded = false;
    }
}

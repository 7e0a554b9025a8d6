/*
 * Each pass of the loop builds the activity named by the current intent, waits for it to start the
 * next one, and runs any services it started. It then saves that screen's screenshot and moves on
 * to the started intent. The chain ends at DashboardActivity. Beforehand, setup brings up the stub
 * server, permissions, a gallery provider and ffprobe-based media durations.
 */
package com.pelbeno.vidplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelbeno.vidplay.Activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start launcher (README's start command): does the host's part only, launches the manifest's launcher activity,
 * follows the app to DashboardActivity and writes a PNG of each screen reached under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        TestSupport.grantStorage();
        TestSupport.installGallery();
        TestSupport.useFfprobeDurations();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        int n = 0;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The dashboard is the final screen: its wait returns at once and the loop stops after
            // it.
            boolean last = activity instanceof DashboardActivity;
            // The wait's result is ignored: after 60 s with no start, the screen is still captured
            // and the loop ends because the next intent is null.
            TestSupport.waitFor(() -> last || shadowOf(app).peekNextStartedActivity() != null);
            // Robolectric does not run started services on its own, so each one is created and
            // given a start command by hand.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
            screenshot(activity, new File(screens, (++n) + "-" + type.getSimpleName() + ".png"));
            System.out.println("screen " + n + ": " + type.getName());
            intent = last ? null : shadowOf(app).getNextStartedActivity();
        }
    }

    private static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        // Both sizes are at least 1 because createBitmap rejects zero, which a view that was never
        // laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

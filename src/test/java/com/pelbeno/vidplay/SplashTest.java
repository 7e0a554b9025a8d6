/*
 * Launches whatever activity the manifest declares as launcher and checks both of the splash's
 * outcomes. Online, it fills its static Retrofit fields and starts DashboardActivity with no
 * dialog. Offline, it shows a dialog and starts nothing even after a wait, and pressing the
 * dialog's positive button finishes the splash.
 */
package com.pelbeno.vidplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.pelbeno.vidplay.Activity.DashboardActivity;
import com.pelbeno.vidplay.Activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Application app;

    /**
     * Runs before each test: clears leftover statics, grants storage and keeps the application,
     * whose shadow records the activities started.
     */
    @Before
    public void setUp() {
        TestSupport.resetState();
        TestSupport.grantStorage();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theLauncherLoadsNativeLibBuildsRetrofitAndOpensTheDashboard() throws Exception {
        launcher();
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(DashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The expected base URL is read from VIDPLAY_BASE_URL when it is set, else the local stub
        // server default, so this matches whatever the run configured.
        assertEquals(System.getenv().getOrDefault("VIDPLAY_BASE_URL", "http://localhost:8089/"), SplashActivity.baseUrl);
        assertEquals("api/audio", SplashActivity.audioApi);
        assertNotNull(SplashActivity.retrofitInterface);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineTheNoInternetDialogShowsAndNothingOpens() throws Exception {
        // A null active network makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity splash = launcher();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The pause and idle give any delayed start the splash might post a chance to run; none
        // may happen while offline.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Closing the dialog closes the splash too.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    /** Starts the activity the manifest declares as the launcher, the way the launcher starts it. */
    private Activity launcher() throws Exception {
        // Resolving the launcher through the package manager tests the manifest's declared entry
        // point instead of naming SplashActivity directly.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

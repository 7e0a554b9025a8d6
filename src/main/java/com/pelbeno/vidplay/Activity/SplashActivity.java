/*
 * Startup screen that reads endpoint strings from a native library, builds the shared Retrofit
 * interface and asks for storage permissions. Once they are granted and a network is present, it
 * runs a three second progress animation on a worker thread and then opens the dashboard. Its
 * public static fields act as an app-wide cache: other screens read the endpoint strings and the
 * Retrofit interface, and each content list is paired with a boolean for its load state. These
 * statics are assigned in onCreate, so screens that read them depend on this activity having run
 * first in the process.
 */
package com.pelbeno.vidplay.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.RetrofitInterface;
import com.pelbeno.vidplay.Model.AudioDetails;
import com.pelbeno.vidplay.Model.CategoryDetails;
import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.Staticdat.RetrofitClient;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    private Activity activity;
    private ProgressBar progressBar;
    private Intent intent;

    /**
     * Shared by other activities for API calls, such as SongSelectActivity's audio request; it is
     * assigned in onCreate and stays null until then.
     */
    public static RetrofitInterface retrofitInterface;
    public static String baseUrl;

    /**
     * Endpoint strings returned by the native methods below; callers pass one as the first
     * argument of an API call, as SongSelectActivity does with audioApi.
     */
    public static String lyricalCategoryApi;
    public static String lyricalVideoApi;
    public static String spectrumCategoryApi;
    public static String spectrumVideoApi;
    public static String audioCategoryApi;
    public static String audioApi;

    /**
     * Each list below is paired with a flag named after the same topic; being static, both last
     * for the life of the process rather than of one activity instance.
     */
    public static ArrayList<String> listCategory = new ArrayList<>();
    public static ArrayList<String> listLanguage = new ArrayList<>();
    public static boolean isCategoryListLoaded = false;
    public static boolean isLanguageListLoaded = false;

    public static ArrayList<CategoryDetails> listSpectrumCategory = new ArrayList<>();
    public static ArrayList<CategoryDetails> listLyricalCategory = new ArrayList<>();

    public static boolean isSpectrumCategoryLoaded = false;
    public static boolean isLyricalCategoryLoaded = false;

    public static ArrayList<VideoDetails> specLove = new ArrayList<>();
    public static ArrayList<VideoDetails> specBirthday = new ArrayList<>();
    public static ArrayList<VideoDetails> specBgm = new ArrayList<>();
    public static ArrayList<VideoDetails> specEnglish = new ArrayList<>();
    public static ArrayList<VideoDetails> specTamil = new ArrayList<>();
    public static ArrayList<VideoDetails> specSad = new ArrayList<>();
    public static ArrayList<VideoDetails> specDevotional = new ArrayList<>();
    public static ArrayList<VideoDetails> specHindi = new ArrayList<>();

    public static boolean isSpecLoveLoaded = false;
    public static boolean isSpecBirthdayLoaded = false;
    public static boolean isSpecBgmLoaded = false;
    public static boolean isSpecEnglishLoaded = false;
    public static boolean isSpecTamilLoaded = false;
    public static boolean isSpecSadLoaded = false;
    public static boolean isSpecDevotionalLoaded = false;
    public static boolean isSpecHindiLoaded = false;

    public static ArrayList<VideoDetails> lyrLove = new ArrayList<>();
    public static ArrayList<VideoDetails> lyrBirthday = new ArrayList<>();
    public static ArrayList<VideoDetails> lyrPunjabi = new ArrayList<>();
    public static ArrayList<VideoDetails> lyrEnglish = new ArrayList<>();
    public static ArrayList<VideoDetails> lyrGujarati = new ArrayList<>();
    public static ArrayList<VideoDetails> lyrTamil = new ArrayList<>();
    public static ArrayList<VideoDetails> lyrSad = new ArrayList<>();
    public static ArrayList<VideoDetails> lyrFestival = new ArrayList<>();
    public static ArrayList<VideoDetails> lyrHindi = new ArrayList<>();
    public static ArrayList<VideoDetails> lyrDevotional = new ArrayList<>();

    public static boolean isLyrLoveLoaded = false;
    public static boolean isLyrBirthdayLoaded = false;
    public static boolean isLyrPunjabiLoaded = false;
    public static boolean isLyrEnglishLoaded = false;
    public static boolean isLyrGujaratiLoaded = false;
    public static boolean isLyrTamilLoaded = false;
    public static boolean isLyrSadLoaded = false;
    public static boolean isLyrFestivalLoaded = false;
    public static boolean isLyrHindiLoaded = false;
    public static boolean isLyrDevotionalLoaded = false;

    /**
     * Audio lists filled and read by SongSelectActivity, one per category button; the matching
     * isSong...Loaded flag decides whether a tap reuses the list or fetches it again.
     */
    public static ArrayList<AudioDetails> songLove = new ArrayList<>();
    public static ArrayList<AudioDetails> songTelugu = new ArrayList<>();
    public static ArrayList<AudioDetails> songSad = new ArrayList<>();
    public static ArrayList<AudioDetails> songBhojpuri = new ArrayList<>();
    public static ArrayList<AudioDetails> songKrishna = new ArrayList<>();
    public static ArrayList<AudioDetails> songTamil = new ArrayList<>();
    public static ArrayList<AudioDetails> songMahadev = new ArrayList<>();
    public static ArrayList<AudioDetails> songFestival = new ArrayList<>();
    public static ArrayList<AudioDetails> songBalaji = new ArrayList<>();
    public static ArrayList<AudioDetails> songMalayalam = new ArrayList<>();
    public static ArrayList<AudioDetails> songFriendship = new ArrayList<>();
    public static ArrayList<AudioDetails> songEnglish = new ArrayList<>();

    public static boolean isSongLoveLoaded = false;
    public static boolean isSongTeluguLoaded = false;
    public static boolean isSongSadLoaded = false;
    public static boolean isSongBhojpuriLoaded = false;
    public static boolean isSongKrishnaLoaded = false;
    public static boolean isSongTamilLoaded = false;
    public static boolean isSongMahadevLoaded = false;
    public static boolean isSongFestivalLoaded = false;
    public static boolean isSongBalajiLoaded = false;
    public static boolean isSongMalayalamLoaded = false;
    public static boolean isSongFriendshipLoaded = false;
    public static boolean isSongEnglishLoaded = false;

    static {
        // Runs once when the class is first loaded so the native methods below can be bound; if
        // the library cannot be found, loading the class throws UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Implemented in native-lib; each returns one string that onCreate stores in the matching
     * static field.
     */
    public native String BaseUrlFromJNI();
    public native String LyricalCategoryAPIFromJNI();
    public native String LyricalVideoAPIFromJNI();
    public native String SpectrumCategoryAPIFromJNI();
    public native String SpectrumVideoAPIFromJNI();
    public native String AudioCategoryAPIFromJNI();
    public native String AudioAPIFromJNI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        activity = SplashActivity.this;

        progressBar = findViewById(R.id.progressBar);
        baseUrl = BaseUrlFromJNI();
        // Built once here and stored statically, so every screen shares this one interface instead
        // of creating its own.
        retrofitInterface = RetrofitClient.getClient().create(RetrofitInterface.class);
        lyricalCategoryApi = LyricalCategoryAPIFromJNI();
        lyricalVideoApi = LyricalVideoAPIFromJNI();
        spectrumCategoryApi = SpectrumCategoryAPIFromJNI();
        spectrumVideoApi = SpectrumVideoAPIFromJNI();
        audioCategoryApi = AudioCategoryAPIFromJNI();
        audioApi = AudioAPIFromJNI();

        // Installs a VM policy built with no detections enabled, replacing whatever policy was set
        // before for the whole process.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);

        // Both storage permissions are requested together; startup continues only from onGranted,
        // so nothing below runs until they are granted.
        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        Permissions.check(activity, permissions,
                "storage permissions are required because...", new Permissions.Options()
                        .setSettingsDialogTitle("Warning!").setRationaleDialogTitle("Info"), new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        try {
                            // Any exception from the folder scan is swallowed so that startup
                            // still reaches the network check.
                            AppController.getContext().getFolderList();
                        }catch (Exception e)
                        {}

                        // When offline the dashboard is not opened from here; the no-internet
                        // dialog is shown instead.
                        if(Methods.isNetworkConnected())
                        {
                            // The wait runs off the main thread because doWork sleeps for about
                            // three seconds, which would otherwise freeze the UI; startApp then
                            // runs on this same worker thread once the loop ends.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    doWork();
                                    startApp();
                                }
                            }).start();

                        }else
                        {
                            Methods.dialogNoInternet(activity,true);
                        }
                    }
                });

    }

    /**
     * Fills the bar in 300 steps of 10 ms each, so the wait lasts at least 3 seconds and the last
     * value set is 299 of a maximum of 300. If a sleep throws, the exception is printed and that
     * step's progress update is skipped.
     */
    private void doWork() {
        progressBar.setProgress(0);
        progressBar.setMax(300);
        for (int i = 0; i < 300; i++) {
            try {
                Thread.sleep(10);
                progressBar.setProgress(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The splash is not finished here, so it stays on the back stack under the dashboard. A splash
     * that the user left with back during the wait opens nothing.
     */
    public void startApp() {
        if (isFinishing()) {
            return;
        }
        intent = new Intent(activity, DashboardActivity.class);
        startActivity(intent);
    }
}

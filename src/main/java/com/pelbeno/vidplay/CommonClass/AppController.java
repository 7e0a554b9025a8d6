/*
 * Sets the default fonts, scans the device's images into albums when PermissionModelUtil reports
 * no permission check is needed, and initialises the downloader and both ad SDKs when the app
 * process starts. It also holds app-wide state that screens read and set: the selected images, the
 * album map built by getFolderList, the theme, the music data, a seconds value and a progress
 * receiver. clearAllSelection empties the selections and then calls getFolderList to rebuild the
 * album map, which getImageByAlbum needs to exist. Static fields such as context, selectedImages
 * and the folder ids are shared across the whole process.
 */
package com.pelbeno.vidplay.CommonClass;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelbeno.vidplay.CommonClass.ImageCreator.ImageData;
import com.pelbeno.vidplay.CommonClass.ImageCreator.MusicData;
import com.pelbeno.vidplay.CommonClass.ImageCreator.OnProgressReceiver;
import com.pelbeno.vidplay.CommonClass.ImageCreator.PermissionModelUtil;
import com.pelbeno.vidplay.CommonClass.ImageCreator.THEMES;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.FontsOverride;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;

public class AppController extends Application {
    /**
     * Shared static list; the same ImageData may appear more than once, and its imageCount tracks
     * how many times.
     */
    public final static ArrayList<ImageData> selectedImages = new ArrayList<>();

    /**
     * Assigned in onCreate, so getContext returns null until the Application has been created.
     */
    public static AppController context;
    public static String cameraFolderId;
    public static String whatsappFolderId;
    public static String videoPath;
    public static String audioPath;
    public static ArrayList<String> videoImages = new ArrayList<>();
    public static int VIDEO_WIDTH = 720;
    public static int VIDEO_HEIGHT = 1280;
    public HashMap<String, ArrayList<ImageData>> allAlbum;
    public int min_pos = Integer.MAX_VALUE;
    public boolean isEditModeEnable = false;
    public THEMES selectedTheme = THEMES.Random;
    public boolean isFromSdCardAudio = false;
    public static boolean isBreak = false;
    public static boolean isDownloaded = false;
    public static VideoType videoType;
    private ArrayList<String> allFolder;
    private String selectedFolderId = "";
    private OnProgressReceiver onProgressReceiver;
    private float second = 2f;
    private MusicData musicData;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // Maps all four typeface names to the same Poppins asset, so any of them resolves to that
        // font.
        FontsOverride.setDefaultFont(this, "DEFAULT", "font/PoppinsMedium.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "font/PoppinsMedium.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "font/PoppinsMedium.ttf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "font/PoppinsMedium.ttf");

        // Scans only when no permission check is needed, since the MediaStore query reads external
        // storage; otherwise allAlbum stays null until getFolderList is called later.
        if (!new PermissionModelUtil(this).needPermissionCheck()) {
            getFolderList();
        }

        try {
            PRDownloader.initialize(getApplicationContext());

            PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                    .setDatabaseEnabled(true)
                    .build();
            PRDownloader.initialize(getApplicationContext(), config);

            // The last initialize replaces the config, so it carries the database setting too.
            PRDownloaderConfig timeoutConfig = PRDownloaderConfig.newBuilder()
                    .setDatabaseEnabled(true)
                    .setReadTimeout(30_000)
                    .setConnectTimeout(30_000)
                    .build();
            PRDownloader.initialize(getApplicationContext(), timeoutConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The AdMob app id is read from a string resource.
        MobileAds.initialize(this, getResources().getString(R.string.admobAppId));
        AudienceNetworkAds.initialize(this);
    }

    public static AppController getContext() {
        return context;
    }

    public HashMap<String, ArrayList<ImageData>> getAllAlbum() {
        return allAlbum;
    }

    public void setSelectedFolderId(String folderId) {
        this.selectedFolderId = folderId;
    }

    public String getSelectedFolderId() {
        return this.selectedFolderId;
    }

    public ArrayList<ImageData> getImageByAlbum(String folderId) {
        // getFolderList must have run first, because the album map is dereferenced directly; an
        // unknown folder id yields a new empty list.
        ArrayList<ImageData> albums = getAllAlbum().get(folderId);
        if (albums != null) {
            return albums;
        }
        return new ArrayList<>();
    }

    /**
     * Adding the same image twice gives it an imageCount of 2; removeSelectedImage lowers the
     * count again.
     */
    public void addSelectedImage(ImageData temp) {
        selectedImages.add(temp);
        temp.imageCount++;
    }

    public ArrayList<ImageData> getSelectedImages() {
        return selectedImages;
    }

    public void removeSelectedImage(int position) {
        // Positions at or past the end are ignored; a removed entry has its count lowered by one.
        if (position < selectedImages.size()) {
            selectedImages.remove(position).imageCount--;
        }
    }

    /**
     * Drops the album map and both selection lists, then rescans so allAlbum is rebuilt rather
     * than left null.
     */
    public void clearAllSelection() {
        videoImages.clear();
        allAlbum = null;
        getSelectedImages().clear();
        System.gc();
        getFolderList();
    }

    /**
     * Rebuilds allFolder and allAlbum from the MediaStore image table, grouping non-GIF images by
     * bucket id. It records the newest image's bucket as the selected folder and notes the buckets
     * for the DCIM Camera and WhatsApp Images directories by path prefix.
     */
    public void getFolderList() {
        String cameraDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
        String whatsappDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/WhatsApp Images/";
        allFolder = new ArrayList<>();
        allAlbum = new HashMap<>();
        final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION};
        // Newest first by date taken, so the first row is the most recent image and each album
        // list is ordered newest to oldest.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if (cursor.moveToFirst()) {
            int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            // Taken from the first row before the GIF filter, so a newest image that is a GIF
            // still picks the selected folder.
            setSelectedFolderId(cursor.getString(bucketIdColumn));
            do {
                ImageData temp = new ImageData();
                temp.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // GIF files are skipped, so they never enter any album or the folder list.
                if (!temp.imagePath.endsWith(".gif")) {
                    String dateTaken = cursor.getString(dateColumnIndex);
                    String bucketDisplay = cursor.getString(bucketColumn);
                    String bucketId = cursor.getString(bucketIdColumn);
                    // Keeps distinct bucket ids in the order first seen, which is newest first.
                    if (!allFolder.contains(bucketId)) {
                        allFolder.add(bucketId);
                    }
                    ArrayList<ImageData> albumList = allAlbum.get(bucketId);
                    if (albumList == null) {
                        albumList = new ArrayList<>();
                    }
                    temp.folderName = bucketDisplay;
                    albumList.add(temp);

                    // Each image under DCIM/Camera/ sets cameraFolderId to its bucket, so with
                    // several such buckets the last one read wins.
                    if (temp.imagePath.startsWith(cameraDirPath)) {
                        cameraFolderId = bucketId;
                    }
                    if (temp.imagePath.startsWith(whatsappDirPath)) {
                        whatsappFolderId = bucketId;
                    }
                    // Put on every row; re-putting an existing list only replaces it with itself.
                    allAlbum.put(bucketId, albumList);
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        System.out.println("HashMap..." + allAlbum.toString());
    }

    public void setOnProgressReceiver(OnProgressReceiver onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }

    public OnProgressReceiver getOnProgressReceiver() {
        return onProgressReceiver;
    }

    public void setCurrentTheme(String currentTheme) {
        SharedPreferences prefs = getSharedPreferences("theme", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_theme", currentTheme);
        // commit writes synchronously before returning, so a following getCurrentTheme sees the
        // new value.
        editor.commit();
    }

    public String getCurrentTheme() {
        SharedPreferences prefs = getSharedPreferences("theme", MODE_PRIVATE);
        // Falls back to the string of THEMES.Random when no theme has been saved.
        return prefs.getString("current_theme", THEMES.Random.toString());
    }

    public float getSecond() {
        return second;
    }

    public void setSecond(float second) {
        this.second = second;
    }

    public void setMusicData(MusicData musicData) {
        // Choosing music data this way resets isFromSdCardAudio to false.
        isFromSdCardAudio = false;
        this.musicData = musicData;
    }

    public MusicData getMusicData() {
        return musicData;
    }
}

// Stand-in written for this project: the host's MediaStore images provider for Robolectric (authority
// "media"), answering AppController.getFolderList's query from the image files found under the
// emulated external storage's DCIM folder. Each folder holding images is one album (bucket).
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One row per image, newest (by file time) first; columns as asked in projection. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Ignores selection, selectionArgs and sortOrder and lists every image, unlike the
        // platform MediaStore, which filters and sorts by them; here the order is newest file time
        // first, with ties broken by path.
        List<File> images = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
        images.sort((a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : a.getPath().compareTo(b.getPath()));

        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        long id = 1;
        for (File image : images) {
            File folder = image.getParentFile();
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.Images.Media._ID: row[i] = id; break;
                    // the platform's bucket id: the hash of the folder path in lower case
                    case MediaStore.Images.ImageColumns.BUCKET_ID:
                        row[i] = String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
                        break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = folder.getName(); break;
                    case MediaStore.Images.Media.DATA: row[i] = image.getAbsolutePath(); break;
                    case MediaStore.Images.Media.DATE_TAKEN: row[i] = image.lastModified(); break;
                    case MediaStore.Images.ImageColumns.ORIENTATION: row[i] = 0; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
            id++;
        }
        return cursor;
    }

    private static void collect(File dir, List<File> images) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collect(file, images);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
                images.add(file);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores nothing and returns null, whereas the platform provider adds a row and returns its
     * uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

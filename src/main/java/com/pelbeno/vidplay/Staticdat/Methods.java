package com.pelbeno.vidplay.Staticdat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.CommonClass.VideoType;
import com.pelbeno.vidplay.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;

/**
 * Helpers shared by the screens: storage folders, toolbar, progress and message dialogs,
 * connectivity and the one-shot Firebase reads.
 */
public class Methods {

    /**
     * The app's folder on external storage; every other folder below lives inside it.
     */
    private static final String APP_FOLDER = "VidPlay";

    /**
     * Folder where downloaded video statuses are saved.
     */
    public static File rootDir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER + "/Video Status");

    private static ProgressDialog progressDialog;

    /**
     * Receives each child of a Firebase node in order, then one call once all were delivered.
     */
    public interface FirebaseListener {
        void onDataLoading(DataSnapshot data);

        void onDataLoaded();
    }

    /**
     * Path of the folder name under the app's folder, created if missing and ending with "/".
     */
    public static String getDirectory(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), APP_FOLDER + "/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * File name of the URL without its extension, e.g. "http://host/media/love_1.mp3" gives
     * "love_1".
     */
    public static String getVideoNameFromUrl(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Sets the layout's toolbar as the action bar with the title and a back arrow.
     */
    public static void toolbar(final Activity activity, String title) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        appCompatActivity.setSupportActionBar(toolbar);
        appCompatActivity.getSupportActionBar().setTitle(title);
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    public static void progressDialogShow(Activity activity) {
        progressDialogClose();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void progressDialogClose() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = null;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppController.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @param finish closes the activity once the dialog is dismissed
     */
    public static void dialogNoInternet(final Activity activity, final boolean finish) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("No Internet")
                .setMessage("Please check your internet connection and try again.")
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (finish) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }

    public static void dialogServerError(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Server Error")
                .setMessage("Something went wrong. Please try again later.")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Reads the node from the spectrum or the lyrical database, following AppController.videoType.
     */
    public static void firebaseParticle(Activity activity, String node, FirebaseListener listener) {
        int url = AppController.videoType == VideoType.LYRICAL ? R.string.firebaseLyricalUrl : R.string.firebaseSpectrumUrl;
        readOnce(activity, activity.getString(url), node, listener);
    }

    /**
     * Reads the node from the video status database.
     */
    public static void firebaseVideoStatus(Activity activity, String node, FirebaseListener listener) {
        readOnce(activity, activity.getString(R.string.firebaseVideoStatusUrl), node, listener);
    }

    private static void readOnce(final Activity activity, String url, String node, final FirebaseListener listener) {
        FirebaseDatabase.getInstance(url).getReference(node).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    listener.onDataLoading(child);
                }
                listener.onDataLoaded();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialogClose();
                dialogServerError(activity);
            }
        });
    }
}

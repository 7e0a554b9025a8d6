/*
 * Lists audio tracks in a RecyclerView. Each row offers a download of the track's mp3, or a button
 * to use it once the file is on disk. Binding picks which controls to show by checking whether the
 * file exists. A tap on the download control starts a PRDownloader download, sets isDownloading
 * and records the row in downloadPosition. Progress callbacks find the row's current holder
 * through the RecyclerView stored in onAttachedToRecyclerView. Using a track, or finishing its
 * download, stores the file path in the static AppController.audioPath and finishes the activity.
 * A failed download rebinds the row so it can be tried again.
 */
package com.pelbeno.vidplay.Adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.Model.AudioDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<AudioDetails> list;

    /**
     * getItemViewType returns this for every position, so every row is inflated from item_audio
     * and bound as an ItemHolder.
     */
    private int ITEM_VIDEO = 0;
    private int previousPosition = -1;

    private MediaPlayer mediaPlayer;
    /**
     * Shared by all rows: it is set when a download starts and cleared on completion or error.
     * While it is set, taps on use or download only show a toast, so one download runs at a time.
     */
    private boolean isDownloading = false;
    /** The row whose download runs while isDownloading is set. */
    private int downloadPosition = -1;

    /**
     * Set in onAttachedToRecyclerView. Progress callbacks use it to reach whichever holder now
     * shows the downloading position, since the holder that started the download may have been
     * recycled by then.
     */
    RecyclerView mRecyclerView;

    public AudioAdapter(Activity activity, ArrayList<AudioDetails> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
            return new ItemHolder(view);
        }
        return null;
    }

    /**
     * Holders are recycled, so every bind sets all control visibilities again from disk state
     * rather than keeping what the holder showed for its last row.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == ITEM_VIDEO) {
            final ItemHolder holder = (ItemHolder) viewHolder;
            final AudioDetails data = list.get(position);

            // The title, the saved file name and the file checked below all come from the mp3 URL,
            // so a finished download matches the name this bind looks for. The path is the .Audio
            // directory from Methods.getDirectory followed by that name and .mp3.
            String audioName = Methods.getVideoNameFromUrl(data.getMp3());
            holder.tvTitle.setText(audioName);

            final String audioFile = Methods.getDirectory(".Audio") +
                    audioName + ".mp3";

            File file = new File(audioFile);
            if(file.exists()){
                holder.btnUse.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.tvPercentage.setVisibility(View.GONE);
                holder.llDownload.setVisibility(View.GONE);
            }else {
                holder.btnUse.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.tvPercentage.setVisibility(View.GONE);
                holder.llDownload.setVisibility(View.VISIBLE);
            }
            // The downloading row shows its progress again, whichever holder it is bound to.
            if (isDownloading && position == downloadPosition) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.tvPercentage.setVisibility(View.VISIBLE);
                holder.llDownload.setVisibility(View.GONE);
            }

            holder.btnUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isDownloading){
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    }else {
                        // Hands the chosen path over in the static AppController.audioPath before
                        // closing the activity.
                        AppController.audioPath = audioFile;
                        activity.finish();
                    }
                }
            });

            // Reset on every bind so a recycled holder starts with an empty bar. A row that is
            // still downloading gets its real value back at the next progress callback.
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(0);

            holder.llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDownloading){
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The tapped holder switches to its progress views at once, before any
                        // callback arrives.
                        holder.btnUse.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.tvPercentage.setVisibility(View.VISIBLE);
                        holder.llDownload.setVisibility(View.GONE);

                        // Set before the download starts, so a second tap on this or any other row
                        // is turned away.
                        isDownloading = true;
                        downloadPosition = position;

                        PRDownloader.download(data.getMp3(), Methods.getDirectory(".Audio"), audioName + ".mp3")
                                .build()
                                .setOnProgressListener(new OnProgressListener() {

                                    @Override
                                    public void onProgress(Progress progress) {
                                        // Nothing is drawn while the size is unknown.
                                        if (progress.totalBytes <= 0) {
                                            return;
                                        }
                                        // Bytes are multiplied by 100 before dividing, so the long
                                        // division keeps whole percents: 512000 of 2048000 bytes
                                        // gives 51200000 / 2048000 = 25.
                                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                        System.out.println(progressPercent);
                                        // Drawn on the holder that shows the downloading row now,
                                        // if it is on screen.
                                        ItemHolder shown = (ItemHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                                        // The lookup returns null while the row is off screen, and
                                        // that update is then skipped. The cast holds because this
                                        // adapter creates only ItemHolder instances.
                                        if (shown != null) {
                                            shown.tvPercentage.setText(String.valueOf(progressPercent) + "%");
                                            shown.progressBar.setProgress((int) progressPercent);
                                        }
                                    }
                                })
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // The row is not rebound here. downloadPosition keeps its
                                        // value, but with isDownloading cleared the bind check
                                        // ignores it.
                                        AppController.audioPath = audioFile;
                                        isDownloading = false;
                                        activity.finish();
                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        // Cleared before the rebind below; otherwise the bind
                                        // would still treat this row as downloading and keep the
                                        // progress shown instead of the download control.
                                        isDownloading = false;
                                        // The row shows its download control again for another
                                        // try.
                                        notifyItemChanged(position);
                                        Toast.makeText(activity, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_VIDEO;
    }

    //-------------------------------------------------------------------------------------------------------------
    //*******************     ViewHolder
    //-------------------------------------------------------------------------------------------------------------

    public class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView imgThumbnail;
        public TextView tvTitle;
        public Button btnUse;
        public ProgressBar progressBar;
        public TextView tvPercentage;
        public LinearLayout llDownload;

        /**
         * Looks up each child view once per inflated row, so binds only set values.
         */
        public ItemHolder(View v) {
            super(v);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            btnUse = itemView.findViewById(R.id.btnUse);
            progressBar = itemView.findViewById(R.id.progressBar);
            tvPercentage = itemView.findViewById(R.id.tvPercentage);
            llDownload = itemView.findViewById(R.id.llDownload);
        }
    }
}

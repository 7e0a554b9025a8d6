/*
 * Lists downloadable tracks as ringtone rows inflated from item_ringtone. A row shows a use button
 * when its mp3 is already in the .Audio directory, and a download control when it is not. A
 * download tap starts a PRDownloader transfer, sets isDownloading and keeps the row in
 * downloadPosition. Progress is drawn on whichever holder the stored RecyclerView reports for that
 * position. Finishing a download or tapping use writes the path to AppController.audioPath and
 * closes the activity; a failed download rebinds the row so the control returns.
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

public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<AudioDetails> list;

    /**
     * Every position reports this type, so every row is built from item_ringtone.
     */
    private int ITEM_VIDEO = 0;
    private int previousPosition = -1;
    private MediaPlayer mediaPlayer;
    /**
     * One flag for the whole list: a download start sets it, and completion or error clears it.
     * While it is set, both use and download taps end in a toast.
     */
    private boolean isDownloading = false;
    /** The row whose download runs while isDownloading is set. */
    private int downloadPosition = -1;

    /**
     * Captured when the adapter attaches. Progress callbacks ask it for the holder showing the
     * downloading position, which after scrolling can differ from the holder that was tapped.
     */
    RecyclerView mRecyclerView;

    public RingtoneAdapter(Activity activity, ArrayList<AudioDetails> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone, parent, false);
            return new ItemHolder(view);
        }
        return null;
    }

    /**
     * All visibilities are set again on each bind, because a recycled holder may still show the
     * controls of the row it held before.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == ITEM_VIDEO) {
            final ItemHolder holder = (ItemHolder) viewHolder;
            final AudioDetails data = list.get(position);

            // One name drives the title, the download's file name and the existence check, so a
            // completed download is found again here. The checked path is the .Audio directory
            // from Methods.getDirectory, with that name and .mp3 appended.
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

            // Cleared on every bind so a reused holder never shows an old bar; the downloading
            // row's value returns with its next progress callback.
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(0);

            holder.llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDownloading){
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The tapped holder swaps to its progress views straight away.
                        holder.btnUse.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.tvPercentage.setVisibility(View.VISIBLE);
                        holder.llDownload.setVisibility(View.GONE);

                        // Both fields are set before the transfer starts, so any further tap is
                        // refused and binds can spot the downloading row.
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
                                        // Multiplying by 100 first keeps whole percents in long
                                        // arithmetic: 750000 of 3000000 bytes gives 75000000 /
                                        // 3000000 = 25, where dividing first would give 0.
                                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                        System.out.println(progressPercent);
                                        // Drawn on the holder that shows the downloading row now,
                                        // if it is on screen.
                                        ItemHolder shown = (ItemHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                                        // A null holder means the row is off screen, and this
                                        // update is dropped. The cast holds because this adapter
                                        // only creates ItemHolder instances.
                                        if (shown != null) {
                                            shown.tvPercentage.setText(String.valueOf(progressPercent) + "%");
                                            shown.progressBar.setProgress((int) progressPercent);
                                        }
                                    }
                                })
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // No rebind happens here. downloadPosition keeps its last
                                        // value, which the bind check ignores once isDownloading
                                        // is false.
                                        AppController.audioPath = audioFile;
                                        isDownloading = false;
                                        activity.finish();
                                    }

                                    @Override
                                    public void onError(com.downloader.Error error) {
                                        // Cleared ahead of the rebind below, so the bind sees no
                                        // running download and brings back the download control
                                        // instead of the progress views.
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
         * Resolves each child view once per inflated row.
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

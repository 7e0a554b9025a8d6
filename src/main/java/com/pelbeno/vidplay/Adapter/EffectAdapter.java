/*
 * Lists video themes with a thumbnail and a name, in rows sized from the screen. A tap either
 * downloads the theme's webm file into the .Themes directory or, when the file is already there,
 * uses it directly. Binding sets the rlDownload overlay from whether the file exists, and the
 * click handler reads that overlay to choose between the two paths. Both paths store the file path
 * in the static AppController.videoPath and then call the listener. isDownloading lets only one
 * download run, and success or failure rebinds the row.
 */
package com.pelbeno.vidplay.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns this for every position, so every row uses item_effect.
     */
    private int ITEM_VIDEO = 0;
    private Activity activity;
    private ArrayList<VideoDetails> list;
    CustomItemClickListener listener;
    /**
     * Shared by all rows; while a download runs, every tap only shows a toast.
     */
    private boolean isDownloading = false;

    public EffectAdapter(Activity activity, ArrayList<VideoDetails> list, CustomItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIDEO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false);
            return new ItemHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == ITEM_VIDEO) {
            final ItemHolder holder = (ItemHolder) viewHolder;
            final VideoDetails data = list.get(position);

            // The thumbnail is center-cropped, with the loading gif shown while it arrives and the
            // launcher icon shown if it fails.
            Glide.with(activity).load(data.getThumbUrl())
                    .apply(new RequestOptions().centerCrop().error(R.mipmap.ic_launcher))
                    .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                    .into(holder.imgThumbnail);

            final String videoName = data.getName();
            holder.tvTitle.setText(videoName);

            // The file is named after the theme itself, and the download below writes to the same
            // directory and name, so the next bind finds the file once it finishes. A theme called
            // Rain maps to Rain.webm in .Themes.
            final String videoFile = Methods.getDirectory(".Themes") +
                    videoName + ".webm";

            File file = new File(videoFile);
            // An existing file hides the whole overlay. Otherwise the overlay shows the download
            // icon with the progress parts hidden, ready for a tap.
            if(file.exists()){
                holder.rlDownload.setVisibility(View.GONE);
            }else {
                holder.rlDownload.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.tvPercentage.setVisibility(View.GONE);
                holder.imgDownload.setVisibility(View.VISIBLE);
            }

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if(isDownloading){
                        Toast.makeText(activity, "Please wait until another download is complete.", Toast.LENGTH_SHORT).show();
                    }else {
                        // The overlay doubles as state: visible means the file was missing at the
                        // last bind, so the tap downloads it.
                        if (holder.rlDownload.getVisibility() == View.VISIBLE){
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.tvPercentage.setVisibility(View.VISIBLE);
                            holder.imgDownload.setVisibility(View.GONE);

                            // A max of 100 lets the whole-number percent go straight into the bar.
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setMax(100);

                            // Set before starting, so taps that arrive during the download are
                            // turned away.
                            isDownloading = true;
                            PRDownloader.download(data.getWebmUrl(), Methods.getDirectory(".Themes"),
                                    videoName + ".webm")
                                    .build()
                                    .setOnProgressListener(new OnProgressListener() {

                                        @Override
                                        public void onProgress(Progress progress) {
                                            // Nothing is drawn while the size is unknown, or once
                                            // the holder shows another theme.
                                            if (progress.totalBytes <= 0 || holder.getAdapterPosition() != position) {
                                                return;
                                            }
                                            // Multiplying before the long division keeps whole
                                            // percents: 300000 of 1200000 bytes gives 30000000 /
                                            // 1200000 = 25.
                                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                            System.out.println(progressPercent);
                                            holder.tvPercentage.setText(String.valueOf(progressPercent) + " %");
                                            holder.progressBar.setProgress((int) progressPercent);
                                        }
                                    })
                                    .start(new OnDownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {
                                            // The path is set before the listener is called, so it
                                            // is already in place when the listener runs.
                                            AppController.videoPath = videoFile;
                                            // Rebinding the theme's row hides its overlay, which
                                            // sends later taps on it down the already-downloaded
                                            // branch; the holder may show another theme by now.
                                            isDownloading = false;
                                            notifyItemChanged(position);

                                            // The position of the theme that was downloaded.
                                            listener.onItemClick(view, position);
                                        }

                                        @Override
                                        public void onError(com.downloader.Error error) {
                                            // Cleared before the rebind, so the next tap on the
                                            // row can start a new download.
                                            isDownloading = false;
                                            // The row shows its download control again for another try.
                                            notifyItemChanged(position);
                                            Toast.makeText(activity, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }else {
                            AppController.videoPath = videoFile;

                            // The file was already there, so the theme is used at once, with the
                            // holder's current layout position.
                            listener.onItemClick(view, holder.getLayoutPosition());
                        }
                    }
                }
            });
        }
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

        public LinearLayout llMain;
        public ImageView imgThumbnail;
        public TextView tvTitle;
        public RelativeLayout rlDownload;
        public ProgressBar progressBar;
        public TextView tvPercentage;
        public ImageView imgDownload;

        /**
         * Finds each child view once per inflated row.
         */
        public ItemHolder(View v) {
            super(v);
            llMain = itemView.findViewById(R.id.llMain);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            rlDownload = itemView.findViewById(R.id.rlDownload);
            progressBar = itemView.findViewById(R.id.progressBar);
            tvPercentage = itemView.findViewById(R.id.tvPercentage);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            // Each row is sized from the display: on a 1080 by 1920 screen it is (int) (1080 /
            // 3.5) = 308 pixels wide and 1920 / 5 = 384 pixels high.
            int width = itemView.getResources().getDisplayMetrics().widthPixels;
            int height = itemView.getResources().getDisplayMetrics().heightPixels;
            llMain.getLayoutParams().width = (int) (width / 3.5);
            llMain.getLayoutParams().height = height / 5;
        }
    }

    /**
     * Called with the tapped view and the position of the theme whose file path has just been set
     * in AppController.videoPath.
     */
    public interface CustomItemClickListener {
        public void onItemClick(View v, int position);
    }
}

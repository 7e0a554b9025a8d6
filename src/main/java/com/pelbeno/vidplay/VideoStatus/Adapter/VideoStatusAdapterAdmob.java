/*
 * Fills a RecyclerView grid with video cells from a list of VideoDetails, reserving every seventh
 * position for an ad cell. getItemViewType chooses the type from the position; onCreateViewHolder
 * inflates either the video layout into an ItemHolder or the item_native_admob layout into an
 * AdHolder. Video binds load the thumbnail, show the cleaned name and random like and view counts,
 * and set a tap handler. The handler builds a wrap-around queue of up to 20 videos and starts
 * VideoStatusPlayerActivity, or shows the no-internet dialog when Methods reports no network.
 */
package com.pelbeno.vidplay.VideoStatus.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Model.VideoDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VideoStatus.Activity.VideoStatusPlayerActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.Random;

public class VideoStatusAdapterAdmob extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<VideoDetails> list;
    private int ITEM_VIDEO = 0;
    /**
     * Used for positions where position % 7 == 6.
     */
    private int ITEM_AD = 1;

    public VideoStatusAdapterAdmob(Activity activity, ArrayList<VideoDetails> videoDetails) {
        this.activity = activity;
        this.list = videoDetails;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public LinearLayout linearLayout, llMain;
        public ImageView imgVideoThumb;
        public TextView tvVideoName, tvLikes, tvViews;

        public ItemHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.linearLayout);
            llMain = view.findViewById(R.id.llMain);
            imgVideoThumb = view.findViewById(R.id.imgVideoThumb);
            tvVideoName = view.findViewById(R.id.tvVideoName);
            tvLikes = view.findViewById(R.id.tvLikes);
            tvViews = view.findViewById(R.id.tvViews);

            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;
            int margin = itemView.getResources().getDimensionPixelSize(R.dimen.dp1);
            int width = (screenWidth - margin) / 2;
            // Half the screen width and a 2.5th of the height, each after subtracting the dp1
            // margin; e.g. 720 x 1280 px with a 2 px margin gives 359 px by 511 px (1278 / 2.5 =
            // 511.2, truncated).
            int height = (int) ((screenHeight - margin) / 2.5);

            llMain.getLayoutParams().width = width;
            llMain.getLayoutParams().height = height;

        }
    }

    public class AdHolder extends RecyclerView.ViewHolder {
        public TextView tvLabel;
        AdHolder(View view) {
            super(view);
            tvLabel = view.findViewById(R.id.tvLabel);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == ITEM_VIDEO) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_video_status, viewGroup, false);
            return new ItemHolder(view);

        } else if (viewType == ITEM_AD) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_native_admob, viewGroup, false);
            return new AdHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {

        final int type = getItemViewType(pos);

        if (type == ITEM_VIDEO) {

            final ItemHolder itemHolderHome = (ItemHolder) holder;
            // The list and the adapter share indexes, so this is the entry at the bound position.
            final VideoDetails videoDetails = list.get(pos);

            // Shows the loading GIF while the thumbnail loads and the launcher icon on failure,
            // center-cropped.
            Glide.with(activity)
                    .load(videoDetails.getThumbUrl())
                    .apply(new RequestOptions().centerCrop().error(R.drawable.ic_launcher))
                    .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                    .into(itemHolderHome.imgVideoThumb);


            String name = videoDetails.getName();
            // Literal "%20" runs become spaces: "Good%20Night" is shown and passed on as "Good
            // Night".
            final String finalName = name.replaceAll("%20", " ");
            itemHolderHome.tvVideoName.setText(finalName);
            // New random counts are drawn each time the row is bound.
            itemHolderHome.tvLikes.setText(getLikes());
            itemHolderHome.tvViews.setText(getViews());
            itemHolderHome.tvVideoName.setSelected(true);

            itemHolderHome.imgVideoThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Methods.isNetworkConnected()) {

                        ArrayList<VideoDetails> queue = new ArrayList<>();

                        // Twenty entries are copied from the tapped position onward, wrapping to
                        // 0: with 3 entries tapped at 1 the queue is 1, 2, 0, 1, 2, 0 and so on.
                        // One or no entries leave the queue empty.
                        if (list.size() > 1) {
                            // Current adapter position at tap time; the extras below use pos from
                            // bind time.
                            int index = itemHolderHome.getAdapterPosition();
                            for (int i = 0; i < 20; i++) {
                                queue.add(list.get(index));
                                index++;
                                if (index == list.size()) {
                                    index = 0;
                                }
                            }
                        }

                        Intent intent = new Intent(activity, VideoStatusPlayerActivity.class);
                        // Clears any activities above an existing player on the back stack instead
                        // of stacking another player on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("name", finalName);
                        intent.putExtra("thumbUrl", list.get(pos).getThumbUrl());
                        intent.putExtra("videoUrl", list.get(pos).getVideoUrl());
                        intent.putExtra("list", queue);
                        activity.startActivity(intent);
                    } else {
                        Methods.dialogNoInternet(activity, false);
                    }
                }
            });

        } else if (type == ITEM_AD) {

        }
    }

    private NativeAd nativeAd;
    private LinearLayout adView;

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        int i = position % 7;
        // Positions 6, 13, 20 and so on are ads; the list entries at those positions are never
        // shown as videos.
        if (i == 6) {
            return ITEM_AD;
        }
        return ITEM_VIDEO;
    }

    public String getLikes() {
        Random r = new Random();
        // Likes: 1 to 1000.
        int i = r.nextInt(1000) + 1;
        return String.valueOf(i);
    }

    public String getViews() {
        Random r = new Random();
        // Views: 1000 to 10000 inclusive, since nextInt(9001) gives 0 to 9000.
        int i = r.nextInt(9001) + 1000;
        return String.valueOf(i);
    }
}

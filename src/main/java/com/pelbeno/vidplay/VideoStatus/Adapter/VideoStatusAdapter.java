/*
 * Fills a RecyclerView grid with video cells from a list of VideoDetails and turns every seventh
 * position into a Facebook native ad cell. getItemViewType picks the cell type from the position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder either loads the thumbnail
 * and text or starts an ad load. A tap on a thumbnail builds a queue of up to 20 videos starting
 * at that cell and starts VideoStatusPlayerActivity with the tapped video's name and URLs. An ad
 * cell is filled asynchronously: the NativeAd stored in its AdHolder calls back into inflateAd,
 * which replaces the cell's container content with a freshly inflated ad layout.
 */
package com.pelbeno.vidplay.VideoStatus.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<VideoDetails> list;
    private int ITEM_VIDEO = 0;
    /**
     * Returned for positions 6, 13, 20 and so on; every other position gets ITEM_VIDEO.
     */
    private int ITEM_AD = 1;

    public VideoStatusAdapter(Activity activity, ArrayList<VideoDetails> videoDetails) {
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
            // Two cells fit across and about two and a half down; e.g. a 1080 x 1920 px screen
            // with a 4 px margin gives width (1080 - 4) / 2 = 538 px and height (1920 - 4) / 2.5 =
            // 766.4, truncated to 766 px.
            int height = (int) ((screenHeight - margin) / 2.5);

            llMain.getLayoutParams().width = width;
            llMain.getLayoutParams().height = height;

        }
    }

    public class AdHolder extends RecyclerView.ViewHolder {
        public TextView tvLabel;
        public NativeAdLayout native_ad_container;
        /**
         * Set on each bind so the next bind of this holder can destroy the previous ad.
         */
        public NativeAd nativeAd;
        AdHolder(View view) {
            super(view);
            tvLabel = view.findViewById(R.id.tvLabel);
            native_ad_container = view.findViewById(R.id.native_ad_container);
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
                    .inflate(R.layout.item_native_ad_fb, viewGroup, false);
            return new AdHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {

        final int type = getItemViewType(pos);

        if (type == ITEM_VIDEO) {

            final ItemHolder itemHolderHome = (ItemHolder) holder;
            // Adapter positions index the list directly, so the video shown here is the list entry
            // at the same position.
            final VideoDetails videoDetails = list.get(pos);

            // Center-crops the thumbnail, shows the loading GIF until it arrives, and falls back
            // to the launcher icon if the load fails.
            Glide.with(activity)
                    .load(videoDetails.getThumbUrl())
                    .apply(new RequestOptions().centerCrop().error(R.drawable.ic_launcher))
                    .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                    .into(itemHolderHome.imgVideoThumb);


            String name = videoDetails.getName();
            // "%20" matches literally, so "Happy%20Birthday" is shown and sent to the player as
            // "Happy Birthday".
            final String finalName = name.replaceAll("%20", " ");
            itemHolderHome.tvVideoName.setText(finalName);
            // Likes and views are new random numbers on each bind, so a row shows different counts
            // whenever it is bound again.
            itemHolderHome.tvLikes.setText(getLikes());
            itemHolderHome.tvViews.setText(getViews());
            itemHolderHome.tvVideoName.setSelected(true);

            itemHolderHome.imgVideoThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Methods.isNetworkConnected()) {

                        ArrayList<VideoDetails> queue = new ArrayList<>();

                        // With more than one video the queue gets 20 entries in list order from
                        // the tapped cell, wrapping to index 0 at the end; for 5 entries tapped at
                        // position 3 it reads 3, 4, 0, 1, 2, 3, 4, 0 and so on, and entries at ad
                        // positions are included. With one or no entries the queue stays empty.
                        if (list.size() > 1) {
                            // Read when tapped, while the name and URLs below come from pos,
                            // captured when the cell was bound.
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
                        // If a player activity is already on the back stack, the activities above
                        // it are cleared rather than another player being stacked on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("name", finalName);
                        intent.putExtra("thumbUrl", list.get(pos).getThumbUrl());
                        intent.putExtra("videoUrl", list.get(pos).getVideoUrl());
                        // ArrayList implements Serializable, so the queue is passed through the
                        // Serializable overload of putExtra.
                        intent.putExtra("list", queue);
                        activity.startActivity(intent);
                    } else {
                        Methods.dialogNoInternet(activity, false);
                    }
                }
            });

        } else if (type == ITEM_AD) {

            final AdHolder holderHome = (AdHolder) holder;

            try {
                // Each ad cell holds its own ad, so a bind of another cell leaves this one's load in
                // place. A rebind destroys the ad the cell held before, and onAdLoaded fills the
                // cell only for the ad made for this bind.
                if (holderHome.nativeAd != null) {
                    holderHome.nativeAd.destroy();
                }
                // The placement id comes from the facebookNativeAd string resource; if it is
                // missing, getString throws Resources.NotFoundException, the catch below prints it
                // and no load starts.
                final NativeAd nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.facebookNativeAd));
                holderHome.nativeAd = nativeAd;
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) { }

                    @Override
                    public void onError(Ad ad, AdError adError) { }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (nativeAd == null || nativeAd != ad) {
                            return;
                        }
                        inflateAd(nativeAd, holderHome.native_ad_container);
                    }

                    @Override
                    public void onAdClicked(Ad ad) { }

                    @Override
                    public void onLoggingImpression(Ad ad) { }
                });
                // The load completes later; the cell is filled in onAdLoaded, not during this
                // bind.
                nativeAd.loadAd();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the layout from the latest inflateAd call; each call replaces it.
     */
    private LinearLayout adView;

    private void inflateAd(NativeAd nativeAd, NativeAdLayout container) {

        try {
            // Drops any earlier view binding of this ad before registerViewForInteraction binds it
            // to the new layout.
            nativeAd.unregisterView();
            LayoutInflater inflater = LayoutInflater.from(activity);
            adView = (LinearLayout) inflater.inflate(R.layout.layout_facebook_native_ad, container, false);
            // Clearing first leaves the container holding only the new layout, even in a recycled
            // cell that already showed an ad.
            container.removeAllViews();
            container.addView(adView);

            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            // The ad-choices view is placed first in its container after that container is
            // emptied.
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, container);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Only the title and the call-to-action button take clicks; the media view and icon
            // are passed to the SDK separately.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);

            nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

        } catch (Exception e) {
            // Any failure while filling is printed, leaving the container as far as the steps
            // above got.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 6 gives 6 % 7 == 6 and position 13 gives 13 % 7 == 6, so both are ads; 0 to 5
        // and 7 to 12 are videos. The count stays list.size(), so the list entries at ad positions
        // are never shown as videos.
        int i = position % 7;
        if (i == 6) {
            return ITEM_AD;
        }
        return ITEM_VIDEO;
    }

    public String getLikes() {
        Random r = new Random();
        // nextInt(1000) yields 0 to 999, so likes range from 1 to 1000.
        int i = r.nextInt(1000) + 1;
        return String.valueOf(i);
    }

    public String getViews() {
        Random r = new Random();
        // nextInt(9001) yields 0 to 9000, so views range from 1000 to 10000 inclusive.
        int i = r.nextInt(9001) + 1000;
        return String.valueOf(i);
    }
}

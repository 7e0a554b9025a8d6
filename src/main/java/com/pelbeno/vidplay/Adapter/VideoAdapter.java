/*
 * Fills a RecyclerView with video cells and, at every sixth position, a Facebook Audience Network
 * native ad cell. onCreateViewHolder picks the layout from getItemViewType. onBindViewHolder
 * either loads a thumbnail with Glide and sets the title and count texts, or starts a NativeAd
 * request whose onAdLoaded callback passes the ad to inflateAd, which builds the ad view. Clicks
 * on a video cell go to the CustomItemClickListener given to the constructor, with the cell's
 * current position. Each AdHolder keeps the NativeAd it last requested so the next bind can
 * destroy it.
 */
package com.pelbeno.vidplay.Adapter;

import android.app.Activity;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder, so the two values must stay distinct.
     */
    private int ITEM_VIDEO = 0;
    private int ITEM_AD = 1;

    private Activity activity;
    private ArrayList<VideoDetails> list;
    private String adType;
    private boolean isDownloading = false;
    /**
     * Receives clicks on video cells; it is called without a null check, so the constructor must
     * be given a non-null listener.
     */
    CustomItemClickListener listener;
    /**
     * Holds the ad view that inflateAd built most recently; with several ad cells on screen it
     * refers only to the last one built.
     */
    private LinearLayout adView;

    public VideoAdapter(Activity activity, ArrayList<VideoDetails> list, String adType, CustomItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.adType = adType;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only if viewType matches neither code; getItemViewType returns just these two
        // codes, so one branch runs.
        RecyclerView.ViewHolder holder = null;

        if (viewType == ITEM_VIDEO) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            holder = new ItemHolder(itemView);
        } else if (viewType == ITEM_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad_fb, parent, false);
            holder = new AdHolder(view);

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == ITEM_VIDEO) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            // Reads the list with the adapter position itself; ad positions are counted within
            // list.size().
            final VideoDetails item = list.get(position);
            // Shows the loading GIF as a thumbnail while the thumb URL loads, crops the image to
            // fill the view, and falls back to the launcher icon if the load fails.
            Glide.with(activity)
                    .load(item.getThumbUrl())
                    .apply(new RequestOptions().centerCrop().error(R.mipmap.ic_launcher))
                    .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                    .into(itemHolder.imgThumbnail);

            String regexUrl = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
            Pattern pattern = Pattern.compile(regexUrl);
            Matcher matcher = pattern.matcher(item.getVideoUrl());

            // Matched items show the details row with three random counts and a title whose "%20"
            // sequences become spaces, so "my%20song" shows as "my song". Other items hide the row
            // and show the name unchanged.
            if (matcher.find()) {
                itemHolder.llDetails.setVisibility(View.VISIBLE);
                itemHolder.tvView.setText(getViews());
                itemHolder.tvDownload.setText(getDownload());
                itemHolder.tvShare.setText(getShare());
                String name = item.getName().replaceAll("%20" , " ");
                itemHolder.tvTitle.setText(name);
            } else {
                itemHolder.llDetails.setVisibility(View.GONE);
                itemHolder.tvTitle.setText(item.getName());
            }

            itemHolder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read when the click happens rather than at bind time,
                    // so the reported index follows later moves of the cell.
                    listener.onItemClick(view, itemHolder.getLayoutPosition());
                }
            });
        } else if (viewType == ITEM_AD) {

            AdHolder adHolder = (AdHolder) holder;
            try {
                // A new ad request starts on every bind of an ad cell, including rebinds while
                // scrolling; the ad the cell held before is destroyed.
                if (adHolder.nativeAd != null) {
                    adHolder.nativeAd.destroy();
                }
                // The placement id comes from a string resource. A missing resource throws
                // Resources.NotFoundException, which the catch prints, leaving the ad cell empty.
                final NativeAd nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.facebookNativeAd));
                adHolder.nativeAd = nativeAd;
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        // Each ad cell holds its own ad, so a bind of another cell leaves this
                        // callback in place; only the ad made for this bind fills the cell.
                        if (nativeAd == null || nativeAd != ad) {
                            return;
                        }
                        inflateAd(nativeAd, adHolder.native_ad_container);
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                });
                // load the ad
                nativeAd.loadAd();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the ad view inside the cell's container once the ad has loaded. It inflates the ad
     * layout, replaces whatever the container held, adds the AdChoices view, fills the texts from
     * the ad and registers the view with the SDK for interaction. Any exception is printed, and
     * the container keeps whatever was added before it.
     */
    private void inflateAd(NativeAd nativeAd, NativeAdLayout adContainer) {
        try {
            // Unregister last ad
            nativeAd.unregisterView();

            LayoutInflater inflater = LayoutInflater.from(activity);
            // Add the Ad view into the ad container.
            adView = (LinearLayout) inflater.inflate(R.layout.layout_facebook_native_ad, adContainer, false);
            // Dropping the views a recycled cell showed for an earlier ad keeps one ad view in the
            // container at a time.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // Add the AdChoices icon
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adContainer);
            // Clearing first keeps a single AdChoices view, placed at index 0.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // Setting the Text
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // for an ad without a call to action.
            nativeAdCallToAction.setVisibility(
                    nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // You can use the following to specify the clickable areas.
            List<View> clickableViews = new ArrayList<>();
            // Only the title and the button take clicks; the media and icon views are passed to
            // the SDK separately.
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            nativeAd.registerViewForInteraction(
                    adView, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = ITEM_VIDEO;
        // Every sixth position is an ad: 5 % 6 and 11 % 6 both give 5, while positions 0 to 4 and
        // 6 to 10 give videos.
        if (position % 6 == 5)
            itemViewType = ITEM_AD;
        return itemViewType;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public LinearLayout llMain;
        public TextView tvTitle;
        public ImageView imgThumbnail;
        public LinearLayout llDetails;
        public TextView tvView;
        public TextView tvDownload;
        public TextView tvShare;

        public ItemHolder(View itemView) {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            llDetails = itemView.findViewById(R.id.llDetails);
            tvView = itemView.findViewById(R.id.tvView);
            tvDownload = itemView.findViewById(R.id.tvDownload);
            tvShare = itemView.findViewById(R.id.tvShare);

            // Integer division runs before the widening to double, so on a screen 1920 pixels high
            // each card is 640 pixels tall, about three cards per screen.
            double height = itemView.getResources().getDisplayMetrics().heightPixels / 3;

            llMain.getLayoutParams().height = (int) height;
        }
    }

    public class AdHolder extends RecyclerView.ViewHolder {
        public TextView tvLabel;
        public NativeAdLayout native_ad_container;
        /**
         * The ad last requested for this cell, kept so the next bind can destroy it before loading
         * another.
         */
        public NativeAd nativeAd;

        AdHolder(View itemView) {
            super(itemView);

            tvLabel = itemView.findViewById(R.id.tvLabel);
            native_ad_container = itemView.findViewById(R.id.native_ad_container);
        }
    }

    /**
     * nextInt(9001) gives 0 to 9000, so the text falls between 1000 and 10000 inclusive; every
     * bind draws a new value.
     */
    public String getViews() {
        Random random = new Random();
        int views = random.nextInt(9001) + 1000;
        return String.valueOf(views);
    }

    /**
     * nextInt(4001) gives 0 to 4000, so the result lies between 1000 and 5000 inclusive.
     */
    public String getDownload() {
        Random random = new Random();
        int downloads = random.nextInt(4001) + 1000;
        return String.valueOf(downloads);
    }

    /**
     * nextInt(2001) gives 0 to 2000, so the result lies between 1000 and 3000 inclusive.
     */
    public String getShare() {
        Random random = new Random();
        int shares = random.nextInt(2001) + 1000;
        return String.valueOf(shares);
    }


    /**
     * The position passed is the adapter position, which counts ad cells too.
     */
    public interface CustomItemClickListener {
        public void onItemClick(View v, int position);
    }
}

/*
 * Shows the images of whichever album the shared AppController store marks as selected, and
 * records taps into the store's selection. Nothing is cached: the item count and each bind read
 * the store's current album list, so a notifyDataSetChanged after the selected folder changes is
 * enough to switch albums. Each tap adds the image, redraws just that cell so its count badge is
 * read again, and then passes the ImageData to the listener if one is set.
 */
package com.pelbeno.vidplay.CommonClass.ImageCreator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.R;

import java.util.ArrayList;

/**
 * Grid of the selected album's images, each with how many times it is selected. A tap adds the
 * image to the selection (again, if it is already there).
 */
public class ImageAlbumAdapter extends RecyclerView.Adapter<ImageAlbumAdapter.Holder> {
    private final Context context;
    private final AppController application;
    private OnItemClickListner<Object> clickListner;

    public ImageAlbumAdapter(Context context) {
        this.context = context;
        this.application = AppController.getContext();
    }

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    // Read on every call, so notifyDataSetChanged after an album change shows the new album.
    private ArrayList<ImageData> getImages() {
        return application.getImageByAlbum(application.getSelectedFolderId());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_album, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ImageData data = getImages().get(position);
        Glide.with(context).load(data.imagePath).centerCrop().into(holder.ivImage);
        // The badge appears only for a positive count: an imageCount of 2 shows "2", and 0 hides
        // it. The else branch is needed because a recycled holder may still show a previous
        // image's badge.
        if (data.imageCount > 0) {
            holder.tvSelectedCount.setText(String.valueOf(data.imageCount));
            holder.tvSelectedCount.setVisibility(View.VISIBLE);
        } else {
            holder.tvSelectedCount.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.addSelectedImage(data);
                // The position is read at tap time, not captured at bind, because the bound
                // position can be stale after later list changes.
                notifyItemChanged(holder.getAdapterPosition());
                if (clickListner != null) {
                    clickListner.onItemClick(v, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count and each bind must see the same list. Both go through getImages, so they agree
        // as long as the selected folder does not change between them without a notify.
        return getImages().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvSelectedCount;

        Holder(View v) {
            super(v);
            ivImage = v.findViewById(R.id.ivImage);
            tvSelectedCount = v.findViewById(R.id.tvSelectedCount);
        }
    }
}

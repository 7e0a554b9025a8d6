/*
 * Builds the album strip from AppController, the shared store that the selection adapters read and
 * write. The album ids are copied once, when the adapter is made. Each bind looks up the album's
 * first image for its name and thumbnail, and compares the id with the store's selected folder to
 * choose the background. A tap writes the new selected id to the store, redraws every item, and
 * then hands the id (a String) to the listener if one is set.
 */
package com.pelbeno.vidplay.CommonClass.ImageCreator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.R;

import java.util.ArrayList;

/**
 * Strip of the gallery's albums (one item per bucket of AppController.getAllAlbum()) with the
 * album's first image and name. The selected album is marked; a tap selects it.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {
    private final Context context;
    private final AppController application;
    /**
     * Copy of the album key set taken in the constructor, in the order that set iterates. Albums
     * added to the store later appear only in a new adapter.
     */
    private final ArrayList<String> folderIds;
    private OnItemClickListner<Object> clickListner;

    public AlbumAdapter(Context context) {
        this.context = context;
        this.application = AppController.getContext();
        this.folderIds = new ArrayList<>(application.getAllAlbum().keySet());
    }

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final String folderId = folderIds.get(position);
        // Each album must hold at least one image, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        ImageData first = application.getImageByAlbum(folderId).get(0);
        holder.tvAlbumName.setText(first.folderName);
        Glide.with(context).load(first.imagePath).centerCrop().into(holder.ivAlbumThumb);

        boolean selected = folderId.equals(application.getSelectedFolderId());
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                selected ? R.color.imageSelectAlbumSelected : R.color.imageSelectAlbumNormal));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.setSelectedFolderId(folderId);
                // The whole list is redrawn because the previously selected album, at a position
                // not known here, must lose its highlight while this one gains it.
                notifyDataSetChanged();
                if (clickListner != null) {
                    clickListner.onItemClick(v, folderId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderIds.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView ivAlbumThumb;
        TextView tvAlbumName;

        Holder(View v) {
            super(v);
            ivAlbumThumb = v.findViewById(R.id.ivAlbumThumb);
            tvAlbumName = v.findViewById(R.id.tvAlbumName);
        }
    }
}

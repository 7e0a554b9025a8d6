/*
 * Lists the store's current selection, read from AppController on every count and bind, so it
 * mirrors what the other adapters have added. isExpanded is read only while binding, so after
 * changing it the owner must call a notify method for the remove controls to appear or vanish. A
 * removal goes by the holder's live position and then redraws everything, because every later item
 * moves up one place.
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

/**
 * Grid of the selected images in the sliding panel. While the panel is expanded (isExpanded)
 * each item shows a remove control; a tap on it removes that position from the selection.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.Holder> {
    private final Context context;
    private final AppController application;
    private OnItemClickListner<Object> clickListner;
    /**
     * Public and not observed, so writing it alone redraws nothing.
     */
    public boolean isExpanded = false;

    public SelectedImageAdapter(Context context) {
        this.context = context;
        this.application = AppController.getContext();
    }

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_image, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ImageData data = application.getSelectedImages().get(position);
        Glide.with(context).load(data.imagePath).centerCrop().into(holder.ivSelectedImage);
        // Set on every bind so that a recycled holder does not keep the previous expanded state.
        holder.tvRemove.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than captured at bind, so it reflects the holder's
                // current place in the selection.
                int pos = holder.getAdapterPosition();
                // NO_POSITION means a data change has not been laid out yet, so the tap is ignored
                // rather than removing an unknown index.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                application.removeSelectedImage(pos);
                notifyDataSetChanged();
                if (clickListner != null) {
                    // The listener gets the ImageData bound to this holder, after the removal
                    // call.
                    clickListner.onItemClick(v, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return application.getSelectedImages().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView ivSelectedImage;
        TextView tvRemove;

        Holder(View v) {
            super(v);
            ivSelectedImage = v.findViewById(R.id.ivSelectedImage);
            tvRemove = v.findViewById(R.id.tvRemove);
        }
    }
}

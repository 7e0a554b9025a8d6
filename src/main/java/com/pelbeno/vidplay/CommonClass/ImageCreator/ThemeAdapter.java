/*
 * Offers the THEMES values as a picker for ImagePreviewActivity. The current choice is kept in
 * AppController as a theme name string. Binding compares each value's name with that string, and a
 * tap writes the tapped name there before asking the activity to reset. A stored name that matches
 * no value leaves every item black.
 */
package com.pelbeno.vidplay.CommonClass.ImageCreator;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.CommonClass.AppController;
import com.pelbeno.vidplay.ImageSelectData.ImagePreviewActivity;
import com.pelbeno.vidplay.R;

/**
 * Lists every THEMES value by name and marks the current theme pink. A tap stores the tapped
 * theme as the current one and restarts the preview with it.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ItemHolder> {

    private final ImagePreviewActivity activity;
    /**
     * Holds the values in enum declaration order, so Random is always the first item.
     */
    private final THEMES[] themes = THEMES.values();

    public ThemeAdapter(Activity activity) {
        // Must be given an ImagePreviewActivity; any other Activity throws ClassCastException
        // here.
        this.activity = (ImagePreviewActivity) activity;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final THEMES theme = themes[position];
        holder.tvThemeName.setText(theme.toString());
        boolean isCurrent = theme.toString().equals(AppController.getContext().getCurrentTheme());
        holder.tvThemeName.setBackgroundResource(isCurrent ? R.drawable.ic_box_pink : R.drawable.ic_box_black);
        holder.tvThemeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getContext().setCurrentTheme(theme.toString());
                // Every item is redrawn so the old current theme turns black as the new one turns
                // pink.
                notifyDataSetChanged();
                // The store is written first, so anything reset reads from it already sees the new
                // theme.
                activity.reset();
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.length;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public TextView tvThemeName;

        public ItemHolder(View v) {
            super(v);
            tvThemeName = v.findViewById(R.id.tvThemeName);
        }
    }
}

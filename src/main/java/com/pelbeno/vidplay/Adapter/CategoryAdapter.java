/*
 * Shows categories as rows of icon and name, inflating one of two row layouts chosen by
 * categoryType, and hands each tap to the CustomItemClickListener with the row's position.
 */
package com.pelbeno.vidplay.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Model.CategoryDetails;
import com.pelbeno.vidplay.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<CategoryDetails> list;
    /**
     * "1" selects item_category_1 and "2" selects item_category_2; for any other value
     * onCreateViewHolder returns null.
     */
    private String categoryType;
    CustomItemClickListener listener;

    private int ITEM_VIDEO = 0;

    /**
     * The list is kept by reference, so changes to it show only after the adapter is notified.
     */
    public CategoryAdapter(Activity activity, ArrayList<CategoryDetails> list, String categoryType, CustomItemClickListener listener) {
        this.activity = activity;
        this.list = list;
        this.categoryType = categoryType;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIDEO) {
            if (categoryType.equals("1")){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_1, parent, false);
                return new ItemHolder(view);
            }else if (categoryType.equals("2")){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_2, parent, false);
                return new ItemHolder(view);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == ITEM_VIDEO) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            final CategoryDetails data = list.get(position);

            // The icon loads from data.getIcon(), with the loading gif drawn as a thumbnail until
            // it arrives.
            Glide.with(activity).load(data.getIcon())
                    .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                    .into(itemHolder.imgIcon);

            // Only the %20 sequence is turned into spaces, so "Hip%20Hop" shows as "Hip Hop",
            // while any other escape stays as written.
            String categoryName = data.getName().replaceAll("%20" , " ");
            itemHolder.tvName.setText(categoryName);

            itemHolder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at this bind, not read again at tap time.
                    listener.onItemClick(v, position);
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
        public ImageView imgIcon;
        public TextView tvName;

        /**
         * Caches the row's container, icon and name views, which both layouts must provide under
         * the same ids.
         */
        public ItemHolder(View v) {
            super(v);
            llMain = itemView.findViewById(R.id.llMain);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Receives the tapped view and its bound position; the adapter calls it from each row's main
     * layout.
     */
    public interface CustomItemClickListener {
        public void onItemClick(View v, int position);
    }
}

/*
 * Shows category strings as fixed-width text cells in a RecyclerView and opens the video list for
 * a category when its cell is tapped. Every position reports view type 0, so onCreateViewHolder
 * inflates the category item layout and onBindViewHolder casts to ItemHolder. Each bind turns
 * "%20" into spaces, shows the result and sets a click listener that starts
 * CategoryVideoListActivity with that text under the "category" extra, or shows the no-internet
 * dialog when Methods reports no network.
 */
package com.pelbeno.vidplay.VideoStatus.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.pelbeno.vidplay.VideoStatus.Activity.CategoryVideoListActivity;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Kept by reference, so getItemCount and each bind read the caller's current list.
     */
    private ArrayList<String> list;
    private int ITEM_VIDEO = 0;

    public CategoryListAdapter(Activity activity, ArrayList<String> arrayList) {
        this.activity = activity;
        this.list = arrayList;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public TextView tvCategory;

        public ItemHolder(View view) {
            super(view);
            tvCategory = view.findViewById(R.id.tvCategory);

            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            // Sizes each cell to the screen width minus the dp1 margin, divided by 3.5, so three
            // and a half cells fit across; e.g. a 1080 px screen with a 4 px margin gives (1080 -
            // 4) / 3.5 = 307.4, cast to 307 px.
            int btnWidth = (int) ((screenWidth - itemView.getResources().getDimensionPixelSize(R.dimen.dp1)) / 3.5);

            tvCategory.getLayoutParams().width = btnWidth;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == ITEM_VIDEO) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_category_list, viewGroup, false);
            return new ItemHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final int type = getItemViewType(position);

        if (type == ITEM_VIDEO) {

            ItemHolder itemHolderHome = (ItemHolder) holder;

            String category = list.get(position);
            // replaceAll takes a regex, but "%20" has no special characters and matches literally:
            // "Love%20Songs" becomes "Love Songs", which is both shown and sent as the extra.
            final String finalCategory = category.replaceAll("%20", " ");
            itemHolderHome.tvCategory.setText(finalCategory);

            itemHolderHome.tvCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked when the cell is tapped, not when it is bound.
                    if (Methods.isNetworkConnected()) {
                        Intent intent = new Intent(activity, CategoryVideoListActivity.class);
                        intent.putExtra("category", finalCategory);
                        activity.startActivity(intent);
                    } else {
                        Methods.dialogNoInternet(activity, false);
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
}

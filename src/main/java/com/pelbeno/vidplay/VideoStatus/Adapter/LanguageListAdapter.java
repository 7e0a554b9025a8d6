/*
 * Shows language strings as fixed-width text cells in a RecyclerView and opens the video list for
 * a language when its cell is tapped. Every position reports view type 0, so each holder is an
 * ItemHolder built from the language item layout. Each bind replaces "%20" with spaces, shows the
 * result and sets a click listener that starts LanguageVideoListActivity with that text under the
 * "category" extra, or shows the no-internet dialog when Methods reports no network.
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
import com.pelbeno.vidplay.VideoStatus.Activity.LanguageVideoListActivity;

import java.util.ArrayList;

public class LanguageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Kept by reference, so the item count and each bind follow the caller's list.
     */
    private ArrayList<String> list;
    private int ITEM_VIDEO = 0;

    public LanguageListAdapter(Activity activity, ArrayList<String> arrayList) {
        this.activity = activity;
        this.list = arrayList;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public TextView tvCategory;

        public ItemHolder(View view) {
            super(view);
            tvCategory = view.findViewById(R.id.tvCategory);

            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            // The cell width is (screen width - dp1 margin) / 3.5, truncated to int; e.g. 720 px
            // and a 2 px margin give 718 / 3.5 = 205.1, so 205 px, letting three and a half cells
            // show across.
            int btnWidth = (int) ((screenWidth - itemView.getResources().getDimensionPixelSize(R.dimen.dp1)) / 3.5);

            tvCategory.getLayoutParams().width = btnWidth;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == ITEM_VIDEO) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_language_list, viewGroup, false);
            return new ItemHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final int type = getItemViewType(position);

        if (type == ITEM_VIDEO) {

            ItemHolder itemHolderHome = (ItemHolder) holder;

            String language = list.get(position);
            // "%20" has no regex metacharacters, so replaceAll swaps each literal occurrence:
            // "Hindi%20Songs" shows and is sent as "Hindi Songs".
            final String finalLanguage = language.replaceAll("%20", " ");
            itemHolderHome.tvCategory.setText(finalLanguage);

            itemHolderHome.tvCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The network state is read at tap time, so a cell bound while offline can
                    // still open the list later.
                    if (Methods.isNetworkConnected()) {
                        Intent intent = new Intent(activity, LanguageVideoListActivity.class);
                        intent.putExtra("category", finalLanguage);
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

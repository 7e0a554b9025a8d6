package com.pelbeno.vidplay.CommonClass.ImageCreator;

import android.view.View;

/**
 * Tap callback of the image selection adapters; item is the tapped entry.
 */
public interface OnItemClickListner<T> {
    void onItemClick(View view, T item);
}

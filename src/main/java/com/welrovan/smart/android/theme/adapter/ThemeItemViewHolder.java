/*
 * Binds one related theme's item view: the name goes into the text view, the first screenshot is
 * loaded through the shared ImageLoader, and a click opens that theme's store page through
 * ThemeUtils.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.utils.ImageLoader;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

/**
 * A related theme in the grid: its name and first screenshot; a tap opens its store page.
 */
public class ThemeItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView tvName;
    private final ImageView image;

    public ThemeItemViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.item_theme_name);
        image = itemView.findViewById(R.id.image);
    }

    public void onBind(final Activity activity, final ThemePojo theme) {
        tvName.setText(theme.getName());
        // Needs at least one screenshot; with an empty list, get(0) throws
        // IndexOutOfBoundsException.
        ImageLoader.getInstance(activity).displayImage(theme.getScreenshots().get(0), image);
        itemView.setOnClickListener(v -> ThemeUtils.openThemePage(activity, theme));
    }
}

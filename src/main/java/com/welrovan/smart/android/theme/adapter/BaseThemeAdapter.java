/*
 * Keeps the themes a RecyclerView shows and leaves building each item holder to subclasses. Every
 * view type goes to the same onCreateItemViewHolder. addItems appends to the list and then asks
 * for a full rebind.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welrovan.smart.android.theme.utils.ThemePojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of themes; subclasses make the item holders.
 */
public abstract class BaseThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Activity mActivity;
    protected final LayoutInflater inflater;
    /**
     * Starts empty and is only ever appended to, so calling addItems twice with the same themes
     * lists them twice.
     */
    protected final List<ThemePojo> mItemList = new ArrayList<>();

    public BaseThemeAdapter(Activity activity) {
        mActivity = activity;
        inflater = LayoutInflater.from(activity);
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateItemViewHolder(viewGroup);
    }

    public void addItems(List<ThemePojo> items) {
        mItemList.addAll(items);
        notifyDataSetChanged();
    }
}

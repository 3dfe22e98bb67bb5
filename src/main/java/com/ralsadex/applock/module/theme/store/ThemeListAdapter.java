/*
 * Holds its own copy of the theme list and redraws the grid whenever setThemes or refresh is
 * called. Each bound row loads its preview from a bundled resource id when the thumbnail gives
 * one, and otherwise from ThemePaths, which supplies the downloaded file or the server URL. It
 * shows the applied mark by asking ThemePaths, which reads the current theme at bind time. Row
 * taps go to a single listener together with the row's position at the moment of the tap.
 */
package com.ralsadex.applock.module.theme.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.theme.store.bean.RequestThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.ThemeThumbnails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's grid: each theme's small preview, its title, and a mark on the applied one.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ThemeHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Never null, because setThemes always replaces it with a fresh list.
     */
    private ArrayList<RequestThemeInfo> themes = new ArrayList<RequestThemeInfo>();
    /**
     * May be null, and taps are ignored until one is set.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Shows a copy of the given list (none = empty). */
    public void setThemes(List<RequestThemeInfo> themes) {
        // Copying means later edits to the caller's list do not reach the grid until setThemes is
        // called again.
        this.themes = themes == null ? new ArrayList<RequestThemeInfo>() : new ArrayList<RequestThemeInfo>(themes);
        notifyDataSetChanged();
    }

    /** The shown list, an ArrayList. */
    public List<RequestThemeInfo> getThemes() {
        // Returns the internal list itself, so changes made to it show only after refresh.
        return themes;
    }

    /** Rebinds every row, e.g. after a theme was applied or deleted. */
    public void refresh() {
        // Needed because the applied mark is not stored in the adapter and is read again on each
        // bind.
        notifyDataSetChanged();
    }

    // Item count.
    @Override
    public int getItemCount() {
        return themes.size();
    }

    // Creates a row.
    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_list, parent, false);
        return new ThemeHolder(view);
    }

    // Binds a row to the theme at position.
    @Override
    public void onBindViewHolder(final ThemeHolder holder, int position) {
        Context context = holder.itemView.getContext();
        RequestThemeInfo theme = themes.get(position);
        ThemePaths paths = new ThemePaths(context, theme);

        ThemeThumbnails thumbnails = theme.getThumbnail();
        // A small id of 0 means no bundled image, so the preview falls back to the file or URL
        // from ThemePaths.
        if (thumbnails != null && thumbnails.getSmallId() != 0) {
            Picasso.with(context).load(thumbnails.getSmallId()).into(holder.image);
        } else {
            Picasso.with(context).load(paths.getImage(ThemePaths.ImageType.ImageSmall)).into(holder.image);
        }
        holder.title.setText(theme.getTitle());
        // Reads the applied theme from settings on each bind; with none applied, only the bundled
        // window theme is marked.
        holder.state.setVisibility(paths.isApplied(context) ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // follows later moves; it can be RecyclerView.NO_POSITION while a layout is
                    // pending.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Looks up the three views once per row, so they are reused on rebinds.
     */
    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView state;

        ThemeHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.theme_item_image);
            title = (TextView) itemView.findViewById(R.id.theme_item_title);
            state = (TextView) itemView.findViewById(R.id.theme_item_state);
        }
    }
}

/*
 * Lists AppLockEntry items with no header row, so adapter positions equal list indexes. Each row
 * shows the app icon from a per-entry SoftReference cache, its name and a locked or unlocked
 * badge. A tap or long press on a row reports the index saved in its holder at bind time to the
 * OnAppLockClickListener.
 */
package com.ralsadex.applock.module.launch.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppLockEntry;

import java.lang.ref.SoftReference;
import java.util.List;

public class AppLockAdapter extends RecyclerView.Adapter {
    public interface OnAppLockClickListener {
        void onAppClick(int position);
    }

    private Context context;
    private List<AppLockEntry> apps;

    private OnAppLockClickListener clickListener;

    public void setOnAppClickListener(OnAppLockClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public AppLockAdapter(Context context, List<AppLockEntry> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's XML layout params, so explicit width and
        // height are set on the next line.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_applock, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new AppLockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int index) {
        AppLockViewHolder holder = (AppLockViewHolder)holderBase;

        // Clicks report this saved value, and each rebind overwrites it with the holder's new
        // index.
        holder.position = index;
        AppLockEntry appEntry = apps.get(index);
        holder.iconView.setImageDrawable(loadAppIcon(appEntry));
        holder.titleView.setText(appEntry.getAppName());

        if (appEntry.isLocked()) {
            holder.lockIcon.setBackgroundResource(R.drawable.app_lock);
        } else {
            holder.lockIcon.setBackgroundResource(R.drawable.app_unlock);
        }

        // Stores the row index on the lock icon under a key equal to the icon's own view id, since
        // setTag(int, Object) takes a resource id as its key.
        holder.lockIcon.setTag(holder.lockIcon.getId(), index);
    }

    @Override
    public int getItemCount() {
        // Unlike the other adapters there is no null check, so the list given to the constructor
        // must be non-null.
        return apps.size();
    }

    private class AppLockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        int position;
        ImageView iconView;
        TextView titleView;
        ImageView lockIcon;

        RelativeLayout rootView;

        AppLockViewHolder(View initView) {
            super(initView);

            iconView = (ImageView)initView.findViewById(R.id.app_icon);
            titleView = (TextView) initView.findViewById(R.id.app_title);
            lockIcon = (ImageView) initView.findViewById(R.id.to_lock);
            rootView = (RelativeLayout)initView.findViewById(R.id.item_lockapp);

            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is read at click time, so it may be set after rows exist. Without one,
            // clicks do nothing.
            if (clickListener != null) {
                clickListener.onAppClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                clickListener.onAppClick(position);
            }
            // A long press reports the same as a tap. Returning true consumes it, so the tap does
            // not follow and report it again.
            return true;
        }
    }

    /**
     * A missing reference and a cleared one both count as a miss. The icon is then loaded from
     * PackageManager and cached in a new SoftReference.
     */
    private Drawable loadAppIcon(AppLockEntry item) {
        Drawable icon = item.getIconCache() != null ? item.getIconCache().get() : null;
        if (icon == null) {
            icon = item.getApplicationInfo().loadIcon(context.getPackageManager());
            item.setIconCache(new SoftReference<Drawable>(icon));
        }
        return icon;
    }
}

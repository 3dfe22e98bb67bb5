/*
 * Shows recommended apps with a static title row at position 0 and AppLockEntry rows after it, so
 * data indexes are adapter positions minus one. Each app row shows an icon from a per-entry
 * SoftReference cache, the name, an optional description and a checkbox background chosen by
 * isLocked. Row and checkbox clicks both go to this adapter's onClick. It reads the data index
 * from the clicked view's tag and passes it to OnRecommendClickListener along with that view.
 */
package com.ralsadex.applock.module.launch.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppLockEntry;

import java.lang.ref.SoftReference;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Ordinals serve as the integer view types returned by getItemViewType and compared in
     * onCreateViewHolder.
     */
    private enum RecommendViewType {
        TITLE,
        ITEM,
    }

    public interface OnRecommendClickListener {
        void onRecommendClick(View view, int position);
    }

    private OnRecommendClickListener clickListener;

    public void setOnRecommendClickListener(OnRecommendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private Context context;
    private List<AppLockEntry> apps;

    private PackageManager packageManager;

    public RecommendAdapter(Context context, List<AppLockEntry> recommends) {
        this.context = context;
        this.apps = recommends;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == RecommendViewType.TITLE.ordinal()) {
            final View view = LayoutInflater.from(context).inflate(R.layout.activity_recommend_guide_title, parent, false);
            // The title holder has no fields and is never bound, because onBindViewHolder handles
            // only RecommendViewHolder.
            holder = new RecyclerView.ViewHolder(view) {

            };
        } else {
            final View view = LayoutInflater.from(context).inflate(R.layout.recycle_recommend_app_item, parent, false);
            holder = new RecommendViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? RecommendViewType.TITLE.ordinal() : RecommendViewType.ITEM.ordinal();
    }

    private class RecommendViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView iconView;
        TextView nameView;
        TextView descView;

        Button checkBox;

        public RecommendViewHolder(View view) {
            super(view);

            rootView = (RelativeLayout) view.findViewById(R.id.root_view);
            iconView = (ImageView) view.findViewById(R.id.icon);
            nameView = (TextView) view.findViewById(R.id.appname);
            descView = (TextView) view.findViewById(R.id.app_desc);

            checkBox = (Button)view.findViewById(R.id.checkbox);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder item = (RecommendViewHolder)holder;
            // Adapter position 1 is apps index 0.
            AppLockEntry appEntry = apps.get(position - 1);
            if (appEntry.getIconCache() != null && appEntry.getIconCache().get() != null) {
                item.iconView.setImageDrawable(appEntry.getIconCache().get());
            } else {
                Drawable drawable = appEntry.getApplicationInfo().loadIcon(packageManager);
                item.iconView.setImageDrawable(drawable);
                appEntry.setIconCache(new SoftReference<>(drawable));
            }

            item.nameView.setText(appEntry.getAppName());
            // Only a zero resource id hides the description. No other flag is checked here.
            if (appEntry.getDescResId() == 0) {
                item.descView.setVisibility(View.GONE);
            } else {
                item.descView.setText(context.getString(appEntry.getDescResId()));
                item.descView.setVisibility(View.VISIBLE);

            }

            // The checkbox is a plain Button whose background stands for the checked state.
            item.checkBox.setBackgroundResource(appEntry.isLocked() ? R.drawable.recommend_checkbox_selected : R.drawable.recommend_checkbox_unselected);

            // Tags are rewritten on every bind, so a recycled view always carries its current data
            // index. The adapter itself is the one listener for both views.
            item.rootView.setTag(position - 1);
            item.rootView.setOnClickListener(this);
            item.checkBox.setTag(position - 1);
            item.checkBox.setOnClickListener(this);
        }
    }

    /**
     * Takes a data index and shifts it past the title: index 2 redraws adapter row 3.
     */
    public void notifyAppChanged(int index) {
        notifyItemChanged(index + 1);
    }

    @Override
    public int getItemCount() { return apps != null ? apps.size() + 1 : 1; }

    @Override
    public void onClick(View view) {
        // The tag set in onBindViewHolder is an Integer, unboxed here to the data index.
        clickListener.onRecommendClick(view, (Integer)view.getTag());
    }

    public List<AppLockEntry> getApps() {
        return apps;
    }
}

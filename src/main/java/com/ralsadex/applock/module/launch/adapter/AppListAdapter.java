/*
 * Shows the app list in a RecyclerView with one header row at position 0 and one row per
 * AppLockEntry after it, so each adapter position is the data index plus one. The header holder is
 * picked when it is created: a summary card with the installed count, the protected count and a
 * fingerprint switch, or, without usage-stats permission, a prompt that opens the system
 * usage-access screen. App rows take their icons from a per-entry SoftReference cache. They show
 * each app's lock state only while AppLockSettings.isOpen() is true. refreshApp and updateApp let
 * callers redraw the header or matching app rows after data changes.
 */
package com.ralsadex.applock.module.launch.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.LockUtils;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.module.model.LockInfo;
import com.ralsadex.applock.module.fingerprint.FingerprintSettingsChecker;
import com.ralsadex.applock.module.launch.activity.AppListActivity;
import com.ralsadex.applock.module.launch.view.LaunchViewManager;
import com.ralsadex.applock.utils.Logger;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppLockEntry;

import java.lang.ref.SoftReference;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType and onCreateViewHolder both work in ordinal() values, so the mapping holds
     * as long as both sides keep using ordinal().
     */
    public enum ViewType {
        TITLE_TYPE,
        ITEM_TYPE,
    }

    /**
     * The position passed is the adapter position, header included, so a listener reading apps
     * must subtract one: a tap on row 1 means apps index 0.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private List<AppLockEntry> apps;

    /**
     * Counts for the header row. refreshApp replaces it. When it is null, bind leaves the header
     * text as it was.
     */
    private LockInfo lockInfo;

    /**
     * Read when each AppViewHolder is built, so a listener set after rows already exist gives
     * those rows no click handling.
     */
    private OnItemClickListener clickListener;

    private PackageManager packageManager;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * apps may be null, and getItemCount then returns 0, so even the header row is not shown.
     */
    public AppListAdapter(Context context, LockInfo lockInfo, List<AppLockEntry> apps) {
        this.context = context;
        this.lockInfo = lockInfo;
        this.apps = apps;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: with 5 apps this returns 6, row 0 is the header and rows 1
        // to 5 are apps 0 to 4.
        return apps == null ? 0 : (apps.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ViewType.TITLE_TYPE.ordinal() : ViewType.ITEM_TYPE.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ViewType.TITLE_TYPE.ordinal()) {
            // The permission is checked only when the holder is created, not on each bind, so the
            // header layout chosen here stays with that holder.
            if (LockUtils.hasUsageStatsPermission(context)) {
                final View view = LayoutInflater.from(context).inflate(R.layout.recycle_applist_title, parent, false);
                holder = new TitleViewHolder(view);
            } else {
                final View view = LayoutInflater.from(context).inflate(R.layout.recycle_applist_title_no_usage_access, parent, false);
                holder = new NoUsageAccessHolder(view);
            }
        } else {
            final View view = LayoutInflater.from(context).inflate(R.layout.recycle_applist_item, parent, false);
            holder = new AppViewHolder(view);
        }
        return holder;
    }

    /**
     * Header shown while usage-stats permission is missing. Its button is the only control it
     * wires up.
     */
    private class NoUsageAccessHolder extends RecyclerView.ViewHolder {
        private final TextView giveAccessButton;

        public NoUsageAccessHolder(View itemView) {
            super(itemView);

            giveAccessButton = (TextView)itemView.findViewById(R.id.give_access_btn);
            giveAccessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three steps run in this order: start the settings screen, post a state
                    // refresh to the main thread, then launch AppListActivity through
                    // FingerprintSettingsChecker.
                    openUsageAccessSettings(context);
                    refreshLockState();
                    FingerprintSettingsChecker.launchActivity(context, AppListActivity.class);
                }
            });
        }

        private void openUsageAccessSettings(Context context) {
            try {
                // The explicit component picks the settings activity, and the action is set to
                // ACTION_VIEW. If no such activity exists, ActivityNotFoundException is caught and
                // a short toast is shown instead.
                Intent intent = new Intent("/");
                ComponentName comp = new ComponentName("com.android.settings",
                        "com.android.settings.Settings$UsageAccessSettingsActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_VIEW);
                ((Activity) context).startActivityForResult(intent, 3);
            } catch (android.content.ActivityNotFoundException anfe) {
                Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
            }
        }

        private void refreshLockState() {
            // A zero delay still defers the refresh until the current click handling returns. Any
            // exception from the refresh is logged and swallowed so the click does not crash.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        LaunchViewManager.getInstance(context.getApplicationContext()).refresh();
                    } catch (Exception exception) {
                        Logger.log(exception.getMessage());
                        exception.printStackTrace();
                    }

                }
            }, 0);
        }
    }

    /**
     * Row for a single app. Its fields are read directly by onBindViewHolder.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView descView;
        private ImageView lockIcon;
        private RelativeLayout rootView;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            descView = (TextView) itemView.findViewById(R.id.app_desc);
            lockIcon = (ImageView) itemView.findViewById(R.id.app_lock_icon);

            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            if (clickListener != null) {
                rootView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition() is read on each click, not when the holder is built.
                        clickListener.onItemClick(view, getAdapterPosition());
                    }
                });
            }
        }
    }

    // title view
    private class TitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView protectCountView;

        private final TextView installedView;

        private final View fingerprintWrapper;
        private final TextView fingerprintDesc;
        private final SwitchCompat fingerSwitch;

        TitleViewHolder(View itemView) {
            super(itemView);

            protectCountView = (TextView) itemView.findViewById(R.id.protect_number_tv);
            installedView = (TextView) itemView.findViewById(R.id.installed_tv);

            fingerprintWrapper = itemView.findViewById(R.id.finger_print_wrapper);
            fingerprintDesc = (TextView)itemView.findViewById(R.id.finger_print_dec);
            fingerSwitch = (SwitchCompat) itemView.findViewById(R.id.finger_switch);
            fingerSwitch.setOnClickListener(this);
        }

        /**
         * A null lockInfo skips every update. While the lock is not open the protected count shows
         * 0: with 7 protected apps and isOpen() false, the text reads "0".
         */
        public void bind(LockInfo lockInfo) {
            if (lockInfo != null) {
                updateFingerprint(lockInfo);
                setInstalledCount(lockInfo.getInstalledCount());
                int count = AppLockSettings.getInstance(context).isOpen() ? lockInfo.getProtectCount() : 0;
                setProtectCount(count);
            }
        }

        public void setInstalledCount(int count) {
            installedView.setText(context.getString(R.string.installed_format, count));
        }

        public void setProtectCount(int count) {
            protectCountView.setText(String.valueOf(count));
        }

        /**
         * Without sensor support the whole fingerprint block is hidden. With support but nothing
         * enrolled, the switch shows off whatever the stored setting is.
         */
        public void updateFingerprint(LockInfo lockInfo) {
            if (FingerprintSettingsChecker.isFingerprintSupported(context)) {
                fingerprintWrapper.setVisibility(View.VISIBLE);
                if(!FingerprintSettingsChecker.hasFingerprintEnrolled(context)) {
                    fingerSwitch.setChecked(false);
                } else {
                    fingerSwitch
                            .setChecked(AppLockSettings.getInstance(context).isFingerprintEnabled());
                }
            } else {
                fingerprintWrapper.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The event is sent before the toggle and uses the stored setting as it was: "off"
            // when fingerprint is currently enabled, "open" otherwise.
            Analytics.newEvent("fingerprint_switch").addParam("state",
                    AppLockSettings.getInstance(context).isFingerprintEnabled() ? "off" : "open").send();
            toggleFingerprint();
        }

        private void toggleFingerprint() {
            // A locked-out sensor with the setting on turns the setting off. Otherwise the method
            // flips the setting, or asks the user to enroll.
            if(FingerprintSettingsChecker.isFingerprintLocked(context) && AppLockSettings.getInstance(context).isFingerprintEnabled()) {
                fingerSwitch.setChecked(false);
                AppLockSettings.getInstance(context).setFingerprintEnabled(false);
                return;
            }

            // With nothing enrolled, neither the setting nor setChecked is touched here, and the
            // dialog offers enrollment instead.
            if(!FingerprintSettingsChecker.hasFingerprintEnrolled(context)) {
                showFingerprintDialog();
            } else {
                boolean enabled = !AppLockSettings.getInstance(context).isFingerprintEnabled();
                fingerSwitch.setChecked(enabled);
                AppLockSettings.getInstance(context).setFingerprintEnabled(enabled);
            }
        }

        /**
         * The positive button stores the setting as enabled and opens system Settings. The
         * negative button only dismisses, and touches outside do not cancel.
         */
        private void showFingerprintDialog() {
            // 弹出开启指纹密码对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.setting_dialog_notify_add_finger_title))
                    .setMessage(
                            context.getString(R.string.setting_dialog_notify_add_finger_message))
                    .setPositiveButton(R.string.dialog_positive_button_set_up,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    openFingerprintSettings();
                                }
                            })
                    .setNegativeButton(R.string.dialog_negetive_button, null);
            AlertDialog fingerprintDialog = builder.create();
            fingerprintDialog.setCanceledOnTouchOutside(false);
            fingerprintDialog.show();
            // change message textview color.
            TextView message = (TextView) fingerprintDialog
                    .findViewById(context.getResources().getIdentifier(
                            "android:id/message", null, null));
            if (message != null) {
                message.setTextColor(context.getResources().getColor(R.color.black_8A0));
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            fingerprintDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    context.getResources().getColor(R.color.gray5));
        }

        private void openFingerprintSettings() {
            // The setting is stored as enabled before anything is enrolled. Until enrollment
            // exists, updateFingerprint still shows the switch as off.
            AppLockSettings.getInstance(context).setFingerprintEnabled(true);
            context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
    }

    // Position 0 is the title row.
    private int toDataPosition(int position) {
        // Example: adapter position 3 is apps index 2.
        return position - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TitleViewHolder) {
            ((TitleViewHolder) viewHolder).bind(this.lockInfo);
        } else if (viewHolder instanceof AppViewHolder) {
            int index = toDataPosition(position);
            AppLockEntry appEntry = apps.get(index);
            // A SoftReference may be cleared under memory pressure, so both the reference and its
            // target are checked. On a miss the icon is reloaded from PackageManager and cached
            // again.
            if (appEntry.getIconCache() != null && appEntry.getIconCache().get() != null) {
                ((AppViewHolder) viewHolder).iconView.setImageDrawable(appEntry.getIconCache().get());
            } else {
                Drawable drawable = appEntry.getApplicationInfo().loadIcon(packageManager);
                ((AppViewHolder) viewHolder).iconView.setImageDrawable(drawable);
                appEntry.setIconCache(new SoftReference<>(drawable));
            }

            ((AppViewHolder) viewHolder).nameView.setText(appEntry.getAppName());
            // While the lock is not open, every row shows the unlocked icon whatever the entry's
            // own state.
            if (AppLockSettings.getInstance(context).isOpen()) {
                ((AppViewHolder) viewHolder).lockIcon.setBackgroundResource(appEntry.isLocked() ? R.drawable.app_lock : R.drawable.app_unlock);
            } else {
                ((AppViewHolder) viewHolder).lockIcon.setBackgroundResource(R.drawable.app_unlock);
            }

            // The description needs both the flag and a non-zero string resource. Otherwise the
            // view is hidden, which also hides text left from a recycled row.
            if (appEntry.hasDescription() && appEntry.getDescResId() != 0) {
                ((AppViewHolder) viewHolder).descView.setText(context.getString(appEntry.getDescResId()));
                ((AppViewHolder) viewHolder).descView.setVisibility(View.VISIBLE);
            } else {
                ((AppViewHolder) viewHolder).descView.setVisibility(View.GONE);
            }
        }
    }

    public List<AppLockEntry> getApps() {
        return apps;
    }

    /**
     * A null argument is ignored. Only the header row is redrawn. App rows keep their last
     * binding.
     */
    public void refreshApp(LockInfo lockInfo) {
        if (lockInfo != null) {
            this.lockInfo = lockInfo;
            notifyItemChanged(0);
        }
    }

    /**
     * Matches by package name and scans the whole list, so a duplicate package notifies every one
     * of its rows. The argument itself is not stored; each row rebinds from apps. Example: a match
     * at index 4 redraws row 5.
     */
    public void updateApp(AppLockEntry appEntry) {
        for (int i = 0; i < this.apps.size(); i++) {
            if (this.apps.get(i).getPackageName().equals(appEntry.getPackageName())) {
                notifyItemChanged(i + 1);
            }
        }
    }

}

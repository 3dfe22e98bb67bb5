/*
 * Shows the theme store as a two-column grid. Cached themes are shown at once, and a server fetch
 * follows a second later; with no cache, a loading view is shown and the fetch starts immediately.
 * A successful fetch is edited (the "starry" entry removed, the local window theme put first),
 * saved as the new cache and swapped into the adapter. Tapping a cell opens ThemeDetailActivity
 * with the adapter's whole list and the tapped position. EventBus registration runs from onCreate
 * to onDestroy: events of type 6 refresh the grid and type 7 closes the store.
 */
package com.ralsadex.applock.module.theme.store;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.theme.helper.ThemeStoreHelper;
import com.ralsadex.applock.module.theme.store.bean.RequestThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.RequestThemesInfo;
import com.ralsadex.applock.module.theme.store.bean.local.WindowLocalRequestThemeInfo;
import com.ralsadex.applock.module.theme.store.remote.ThemeRequester;
import com.ralsadex.applock.utils.DensityUtils;
import com.ralsadex.applock.utils.Logger;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.helper.WindowLockHelper;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ThemeStoreActivity extends BaseActivity implements ThemeListAdapter.OnItemClickListener {

    private RecyclerView themeList;
    private ThemeListAdapter themeAdapter;
    /**
     * Screen width divided by 53; for example, a 1080 px wide screen gives 20 px.
     */
    private int itemSpacing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before computeItemSpacing, which reads DensityUtils.screenWidth.
        DensityUtils.init(this);
        itemSpacing = computeItemSpacing();

        setContentView(R.layout.activity_theme_store);
        initList();
        loadThemes();
        EventBus.getDefault().register(this);
    }

    private void initList() {
        themeList = (RecyclerView) findViewById(R.id.theme_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        themeList.setLayoutManager(layoutManager);
        themeList.setHasFixedSize(true);
        themeList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Outer edges get a full spacing and each side of the middle gutter gets half, so
                // the gap between columns is also one spacing. For example, with 20 px the left
                // cell has 10 px on its right, the right cell 10 px on its left, giving a 20 px
                // gutter. Only the first row, positions 0 and 1, gets top spacing; after that pos
                // % 2 picks the column.
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    outRect.set(itemSpacing, itemSpacing, itemSpacing / 2, itemSpacing);
                } else if (pos == 1) {
                    outRect.set(itemSpacing / 2, itemSpacing, itemSpacing, itemSpacing);
                } else {
                    if (pos % 2 == 0) {
                        outRect.set(itemSpacing, 0, itemSpacing / 2, itemSpacing);
                    } else {
                        outRect.set(itemSpacing / 2, 0, itemSpacing, itemSpacing);
                    }
                }
            }
        });
    }

    private int computeItemSpacing() {
        return DensityUtils.screenWidth / 53;
    }

    private void loadThemes() {
        AppLockSettings settings = AppLockSettings.getInstance(this);


        // A non-null cache is shown at once, and the refresh is delayed by 1000 ms; without a
        // cache the loading view stays up until the fetch ends.
        RequestThemesInfo themes = settings.getCachedThemes();
        themeAdapter = new ThemeListAdapter();
        themeList.setAdapter(themeAdapter);
        themeAdapter.setOnItemClickListener(this);
        if (themes != null) {
            themeAdapter.setThemes(themes.getThemes());
            ThemeStoreHelper.clearNewTheme(this);
            themeList.postDelayed(new Runnable() {

                @Override
                public void run() {
                    fetchThemesFromServer();
                }
            }, 1000);
        } else {
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
            fetchThemesFromServer();
        }
    }

    private void fetchThemesFromServer() {
        ThemeRequester requester = new ThemeRequester();
        requester.fetchThemes(this, new ThemeRequester.ThemeConfigCallback() {
            @Override
            public void onSuccess(final RequestThemesInfo info) {
                // The list is edited before it is saved, so the cache holds the prepared list and
                // is shown as-is on the next visit.
                prepareThemes(info.getThemes());
                AppLockSettings.getInstance(ThemeStoreActivity.this).setCachedThemes(info);
                // View.post runs the UI update on the main thread.
                themeList.post(new Runnable() {
                    @Override
                    public void run() {
                    	findViewById(R.id.loadingView).setVisibility(View.GONE);
                        themeAdapter.setThemes(info.getThemes());
                        ThemeStoreHelper.clearNewTheme(ThemeStoreActivity.this);
                    }
                });

            }

            @Override
            public void onFailure(int resultCode, final String message) {
                themeList.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                    }
                });
                Logger.log("jsmith", "code :: " + resultCode + "   message : " + message);
            }

            private boolean prepareThemes(List<RequestThemeInfo> themes) {
                boolean changed = false;
                if (themes != null) {
                    // List.remove(Object) removes only the first entry equal to a RequestThemeInfo
                    // made from "starry".
                    themes.remove(new RequestThemeInfo("starry"));

                    // Puts the local window theme first, at grid position 0.
                    themes.add(0, new WindowLocalRequestThemeInfo());
                    changed = true;
                }
                return changed;
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        openThemeDetail(position);
    }

    private void openThemeDetail(int position) {
        Intent intent = new Intent(this, ThemeDetailActivity.class);
        // ThemeDetailActivity reads theme_info_position as an index into this same list, so the
        // position must come from this adapter.
        intent.putParcelableArrayListExtra("themes_info", (ArrayList) themeAdapter.getThemes());
        intent.putExtra("theme_info_position", position);
        startActivity(intent);

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onThemeChanged(AppLockEvent event) {
        // Type 6 is posted by ThemeDetailActivity after an apply or a delete; type 7 only after an
        // apply.
        if (event.getType() == 6) {
            themeAdapter.refresh();
        }
        if (event.getType() == 7) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the lock window if it is still showing when the store comes back to the front.
        if (WindowLockHelper.getInstance(this).bShow()) {
            WindowLockHelper.getInstance(getApplicationContext()).remove();
        }
    }
}

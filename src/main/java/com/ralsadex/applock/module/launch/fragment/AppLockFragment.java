/*
 * Shows the guide's full app list through an AppLockAdapter over the entry list that
 * LaunchViewManager shares with the other guide page. A tap flips the entry's mark in memory only
 * and rebinds that row. The marks reach the database only when the guide's Protect button is
 * pressed.
 */
package com.ralsadex.applock.module.launch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.launch.adapter.AppLockAdapter;
import com.ralsadex.applock.module.launch.view.LaunchViewManager;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppLockEntry;

import java.util.List;

/**
 * The guide's first page: every launchable app; tapping a row toggles its lock mark.
 */
public class AppLockFragment extends Fragment {
    private AppLockAdapter adapter;

    public static AppLockFragment newInstance() {
        return new AppLockFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_lock, container, false);
        // The same list object the other page uses, so a toggle here shows there once that page
        // calls refreshList.
        final List<AppLockEntry> apps = LaunchViewManager.getInstance(getActivity()).getApps();
        adapter = new AppLockAdapter(getActivity(), apps);
        adapter.setOnAppClickListener(new AppLockAdapter.OnAppLockClickListener() {
            @Override
            public void onAppClick(int position) {
                AppLockEntry entry = apps.get(position);
                entry.setLocked(!entry.isLocked());
                // Rebinds only this row; the other page catches up through refreshList when it is
                // selected.
                adapter.notifyItemChanged(position);
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.app_lock_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Rebinds the rows, e.g. after the other page changed a shared entry's mark.
     */
    public void refreshList() {
        // Null until onCreateView has run, for example if the page is selected before its view
        // exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Lists the LaunchViewManager's recommended entries in a vertical RecyclerView and flips an
 * entry's locked flag on each click. The adapter is built over the manager's own list. Any other
 * view over the manager's entries therefore holds the same AppLockEntry objects, so a flip made
 * here shows there once that view is rebound.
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
import com.ralsadex.applock.module.launch.adapter.RecommendAdapter;
import com.ralsadex.applock.module.launch.view.LaunchViewManager;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppLockEntry;

/**
 * The guide's second page: the recommended apps that are installed, with their descriptions;
 * tapping a row or its checkbox toggles its lock mark.
 */
public class RecommendFragment extends Fragment {
    /**
     * Null until onCreateView runs, which is why refreshList checks it before rebinding.
     */
    private RecommendAdapter adapter;

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        adapter = new RecommendAdapter(getActivity(),
                LaunchViewManager.getInstance(getActivity()).getRecommendApps());
        adapter.setOnRecommendClickListener(new RecommendAdapter.OnRecommendClickListener() {
            @Override
            public void onRecommendClick(View view, int position) {
                // The position comes from the adapter, so it indexes the adapter's list. The
                // toggle changes the shared entry object itself, not a copy of it.
                AppLockEntry entry = adapter.getApps().get(position);
                entry.setLocked(!entry.isLocked());
                adapter.notifyAppChanged(position);
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recommend_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Rebinds the rows, e.g. after the other page changed a shared entry's mark.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

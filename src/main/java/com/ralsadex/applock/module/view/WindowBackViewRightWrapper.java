package com.ralsadex.applock.module.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The menu button of the unlock windows. A window is an overlay with no activity under it, so
 * the menu is not a popup of its own: it is laid into the window's root view
 * ({@link #setPopRootView}), on a layer that closes it when touched outside the menu.
 */
public class WindowBackViewRightWrapper extends BackViewDefaultRightWrapper {
    private ViewGroup popRootView;
    private FrameLayout menuLayer;

    public WindowBackViewRightWrapper(Context context) {
        super(context);
    }

    public WindowBackViewRightWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The window's root view, which the menu is shown in. */
    public void setPopRootView(ViewGroup rootView) {
        this.popRootView = rootView;
    }

    /** Each showing of the window starts with the menu closed. */
    public void refresh() {
        dismiss();
    }

    @Override
    protected boolean isMenuShowing() {
        if (popRootView == null) {
            return super.isMenuShowing();
        }
        return menuLayer != null && menuLayer.getParent() != null;
    }

    @Override
    protected void showMenu() {
        if (popRootView == null) {
            super.showMenu();
            return;
        }
        if (isMenuShowing()) {
            return;
        }
        if (menuLayer == null) {
            menuLayer = new FrameLayout(getContext());
            menuLayer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            View menuView = getMenuView();
            if (menuView.getBackground() == null) {
                menuView.setBackgroundColor(Color.WHITE);
            }
            menuView.setClickable(true);
            menuLayer.addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // Below this button, as the popup would drop.
        FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) getMenuView().getLayoutParams();
        menuParams.topMargin = getBottomInRoot();
        popRootView.addView(menuLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void dismiss() {
        if (popRootView == null) {
            super.dismiss();
            return;
        }
        if (isMenuShowing()) {
            ((ViewGroup) menuLayer.getParent()).removeView(menuLayer);
        }
    }

    private int getBottomInRoot() {
        int[] wrapperLocation = new int[2];
        int[] rootLocation = new int[2];
        getLocationInWindow(wrapperLocation);
        popRootView.getLocationInWindow(rootLocation);
        return wrapperLocation[1] - rootLocation[1] + getHeight();
    }
}

package com.ralsadex.applockpubliclibrary.library.module.unlock.control.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * An activity-like screen drawn as an overlay over other apps. Its owner calls
 * {@link #performCreate(Bundle)} once and {@link #show(Bundle)} to put it on screen: the root view
 * is added to the WindowManager (TYPE_APPLICATION_OVERLAY) after {@link #onStart(Bundle)};
 * {@link #finish()} takes it off again.
 */
public abstract class XWindowImpl {
    protected Context mContext;
    private final WindowManager windowManager;
    private final FrameLayout rootView;
    private boolean showing;

    /**
     * @param thiz             the object that opens the window; kept by the subclasses' signature,
     *                         not used here
     * @param viewBackBehavior kept by the subclasses' signature; the back key leaves to the home
     *                         screen and closes the window, so the app under it stays hidden
     */
    public XWindowImpl(Context context, Object thiz, Object viewBackBehavior) {
        this.mContext = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.rootView = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onBackPressed();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Called each time the window is shown, with the data given to {@link #show(Bundle)}.
     */
    public void onStart(Bundle data) {
    }

    /**
     * @return true when the subclass moves its top views below the status bar itself
     */
    public boolean setRootViewStatusBarPadding() {
        return false;
    }

    public final void performCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    public final void show(Bundle data) {
        onStart(data);
        if (!showing) {
            windowManager.addView(rootView, createLayoutParams());
            showing = true;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void finish() {
        if (showing) {
            showing = false;
            windowManager.removeView(rootView);
        }
    }

    public void setContentView(int layoutResId) {
        rootView.removeAllViews();
        LayoutInflater.from(mContext).inflate(layoutResId, rootView, true);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public Context getApplicationContext() {
        return mContext.getApplicationContext();
    }

    /**
     * The window has no task of its own, so the activity starts in a new one.
     */
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    protected void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
        finish();
    }

    private WindowManager.LayoutParams createLayoutParams() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        return params;
    }
}

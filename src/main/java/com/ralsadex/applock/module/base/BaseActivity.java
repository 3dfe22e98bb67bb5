package com.ralsadex.applock.module.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.LockUtils;
import com.ralsadex.applock.module.view.TitleBar;

/**
 * Base of the app's screens: each one is in LockUtils' activity stack from create to destroy.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockUtils.activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LockUtils.activityStack.remove(this);
    }

    /**
     * The TitleBar of the content view (id title_bar), or null when the layout has none.
     */
    public TitleBar getTitleBar() {
        return (TitleBar) findViewById(R.id.title_bar);
    }
}

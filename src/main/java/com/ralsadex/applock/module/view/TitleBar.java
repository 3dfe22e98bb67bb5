package com.ralsadex.applock.module.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.utils.DensityUtils;

/**
 * A bar with a back arrow and a title. Layouts place it with the id title_bar.
 */
public class TitleBar extends LinearLayout {
    private ImageView backView;
    private TextView titleTextView;

    public TitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dp2px(12);

        backView = new ImageView(context);
        backView.setImageResource(R.drawable.title_bar_back);
        backView.setPadding(padding, padding, padding, padding);
        // Until a screen sets its own listener, the arrow closes the screen.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setSingleLine(true);
        addView(titleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The listener runs instead of closing the screen when the back arrow is tapped.
     */
    public void setTitleBackClickedListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }
}

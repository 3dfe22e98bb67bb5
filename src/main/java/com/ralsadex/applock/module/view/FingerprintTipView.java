package com.ralsadex.applock.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;

/**
 * The fingerprint prompt of the unlock screens (id finger_print_tip_wrapper). It brings its own
 * text child (id finger_print_tip); a screen places the tag without children.
 */
public class FingerprintTipView extends LinearLayout {
    private final TextView tipTextView;

    public FingerprintTipView(Context context) {
        this(context, null);
    }

    public FingerprintTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.fingerprint_tip_view_layout, this);
        tipTextView = (TextView) findViewById(R.id.finger_print_tip);
        reset();
    }

    public TextView getTipTextView() {
        return tipTextView;
    }

    /** Back to the plain prompt: "touch the sensor", normal colour, shown. */
    public void reset() {
        tipTextView.clearAnimation();
        tipTextView.setText(getResources().getString(R.string.setting_enable_fingerprint));
        tipTextView.setTextColor(getResources().getColor(R.color.gray5));
        tipTextView.setVisibility(View.VISIBLE);
    }

    /** Scanning was cancelled (code -100): the prompt text is hidden. */
    public void hideTip() {
        tipTextView.clearAnimation();
        tipTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * A failed attempt. With retry allowed the text turns the error colour and shakes; without
     * (no attempts left) it shows greyed out.
     */
    public void setErrorState(boolean canRetry) {
        tipTextView.setVisibility(View.VISIBLE);
        if (canRetry) {
            tipTextView.setTextColor(getResources().getColor(R.color.red1));
            tipTextView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
        } else {
            tipTextView.clearAnimation();
            tipTextView.setTextColor(getResources().getColor(R.color.gray4));
        }
    }
}

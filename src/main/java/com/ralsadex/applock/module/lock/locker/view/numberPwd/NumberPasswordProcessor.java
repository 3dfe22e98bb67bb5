/*
 * Shows one dot per child of the first child LinearLayout, filling dots as PIN digits are typed
 * and checking the PIN once the typed length reaches the expected length. Input arrives through
 * onPasswordInput, which updates the dots and calls verifyPassword, where PasswordManager decides
 * the match. On a mismatch the dots are disabled so they show the error image, the view shakes,
 * and the dots are cleared when the shake ends. Themes give each dot a state-list drawable and a
 * new size.
 */
package com.ralsadex.applock.module.lock.locker.view.numberPwd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.theme.store.bean.PinThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.local.ActivityLocalThemeInfo;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;

public class NumberPasswordProcessor extends FrameLayout
                                     implements PasswordInputListener {
    /**
     * Extra listener given the real match result from verifyPassword, separate from the per-call
     * listener passed to onPasswordInput; may be null.
     */
    private PasswordHandledListener onPswHandledListener;


    public NumberPasswordProcessor(Context context) {
        super(context);
        initView(context);
    }


    public NumberPasswordProcessor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public NumberPasswordProcessor(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * The inflated layout's first child must be a LinearLayout whose children are the dots, since
     * every other method casts getChildAt(0) to one; all dots start empty.
     */
    private void initView(Context context) {
        inflate(context, R.layout.number_password_processor_layout, this);
        updateIndicators(0);
    }


    /**
     * Marks the first count dots selected and the rest unselected, clamping count to the dot
     * total; with 4 dots and count 2, dots 0-1 fill and 2-3 clear, while count 6 fills all 4.
     * Every dot is re-enabled, which also drops the error look set by verifyPassword.
     */
    private void updateIndicators(int count) {
        LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
        int total = linearLayout.getChildCount();
        if (count > total) {
            count = total;
        }
        for (int i = 0; i < count; i++) {
            View circle = linearLayout.getChildAt(i);
            circle.setSelected(true);
            circle.setEnabled(true);
        }
        for (; count < total; count++) {
            View circle = linearLayout.getChildAt(count);
            circle.setSelected(false);
            circle.setEnabled(true);
        }
    }


    /**
     * Gives each dot its own drawable from getIndicatorDrawable and sets its width and height to
     * the theme's size, creating layout params when the dot has none.
     */
    private void applyTheme(PinThemeInfo style) {
        LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
        int total = linearLayout.getChildCount();
        for (int i = 0; i < total; i++) {
            Drawable drawable = getIndicatorDrawable(style);
            ImageView circle = (ImageView) linearLayout.getChildAt(i);
            circle.setImageDrawable(drawable);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) circle
                    .getLayoutParams();
            int size = getIndicatorSize(style);
            if (params == null) {
                params = new LinearLayout.LayoutParams(size, size);
            } else {
                params.height = size;
                params.width = size;
            }
            circle.setLayoutParams(params);
        }
    }


    private int getIndicatorSize(PinThemeInfo style) {
        int indicatorSize = 0;
        // A null theme and the local theme share the plain size; any other theme uses the
        // theme-specific size.
        if (style == null || style.getId().equals(ActivityLocalThemeInfo.ID)) {
            indicatorSize = getResources().getDimensionPixelOffset(
                    R.dimen.number_keyboard_processor_width);
        } else {
            indicatorSize = getResources().getDimensionPixelOffset(
                    R.dimen.number_keyboard_processor_width_theme);
        }
        return indicatorSize;
    }


    /**
     * Builds a state list from the theme's default, selected and error images; if the theme is
     * null or none of the three resolves, the plain circle drawable is used instead.
     */
    private Drawable getIndicatorDrawable(PinThemeInfo style) {
        Drawable keyDefault;
        if (style != null) {
            keyDefault = createIndicatorDrawable(
                    style.getDefaultIndicator(), style.getDefaultIndicatorId());
            Drawable keySelected = createIndicatorDrawable(
                    style.getSelectedIndicator(), style.getSelectedIndicatorId());
            Drawable keyDisabled = createIndicatorDrawable(
                    style.getErrorIndicator(), style.getErrorIndicatorId());
            if (keyDefault != null || keySelected != null || keyDisabled != null) {
                return createStateDrawable(keyDefault, keySelected, keyDisabled);
            }
        }
        return getResources().getDrawable(R.drawable.number_pwd_processor_circle);
    }


    /**
     * A nonzero resource id wins over the file path; with neither, null is returned.
     */
    private Drawable createIndicatorDrawable(String originPath, int resId) {
        Drawable drawable = null;
        if (resId != 0) {
            drawable = getResources().getDrawable(resId);
        } else if (!TextUtils.isEmpty(originPath)) {
            drawable = Drawable.createFromPath(originPath);
        }
        return drawable;
    }


    private StateListDrawable createStateDrawable(Drawable keyDefault, Drawable keySelected, Drawable keyDisabled) {
        StateListDrawable stateDrawable = new StateListDrawable();
        // enabled + selected: typed digit; selected but disabled: wrong password
        stateDrawable.addState(new int[] { android.R.attr.state_enabled,
                    android.R.attr.state_selected }, keySelected);
        // Reached only when selected but not enabled, because the entry above already matched
        // enabled and selected, so this shows the error image.
        stateDrawable.addState(new int[] { android.R.attr.state_selected }, keyDisabled);
        // An empty state set matches every state, so it must stay last or it would hide the
        // entries above.
        stateDrawable.addState(new int[] {}, keyDefault);
        return stateDrawable;
    }


    @Override
    public void onPasswordInput(final String typedPin, final int passwordLength, final PasswordHandledListener listener) {
        // Dots refresh on every keystroke, but verification runs only when the typed length equals
        // passwordLength exactly.
        updateIndicators(typedPin.length());
        if (typedPin.length() == passwordLength) {
            verifyPassword(typedPin, listener);
        }
    }


    @Override
    public void setTheme(PinThemeInfo style) {
        applyTheme(style);
    }


    /**
     * On a mismatch the listener is called only after the shake ends and the dots are reset; on a
     * match it is called at once. Both paths pass true to it, while onPswHandledListener gets the
     * real result right away, before any shake finishes.
     */
    private void verifyPassword(String pin, final PasswordHandledListener listener) {
        boolean matched = PasswordManager.getInstance(getContext()).checkPinPwd(pin);

        if (!matched) {
            // Disabling the still-selected dots switches them to the error image until the end of
            // the shake resets them.
            LinearLayout linearLayout = (LinearLayout) this.getChildAt(0);
            int total = linearLayout.getChildCount();
            for (int i = 0; i < total; i++) {
                linearLayout.getChildAt(i).setEnabled(false);
            }

            startShakeAnimation(new ShakeEndListener() {
                @Override
                public void onShakeEnd(Animation animation) {
                    if (listener != null) {
                        listener.onPasswordChecked(true);
                    }
                }
            });

        } else {
            if (listener != null) {
                listener.onPasswordChecked(true);
            }
        }

        if (onPswHandledListener != null) {
            onPswHandledListener.onPasswordChecked(matched);
        }
    }


    public PasswordHandledListener getOnPswHandledListener() {
        return onPswHandledListener;
    }


    public void setOnPswHandledListener(PasswordHandledListener listener) {
        this.onPswHandledListener = listener;
    }


    /**
     * Clears and re-enables every dot.
     */
    public void resetIndicators() {
        updateIndicators(0);
    }


    /**
     * Shakes the view with no end callback; the dots are still cleared when the shake ends.
     */
    public void shakeIndicators() {
        startShakeAnimation(null);
    }


    /**
     * Loads the shake animation and runs it on this view; when it ends, the dots are reset before
     * the optional listener runs.
     */
    private void startShakeAnimation(final ShakeEndListener listener) {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.shake);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }


            @Override
            public void onAnimationRepeat(Animation animation) {
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                resetIndicators();
                if (listener != null) {
                    listener.onShakeEnd(animation);
                }
            }
        });
        startAnimation(animation);
    }

    interface ShakeEndListener {
        public void onShakeEnd(Animation animation);
    }
}

package com.ralsadex.applock.module.lock.locker.view.numberPwd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.utils.DensityUtils;
import com.ralsadex.applock.module.theme.store.bean.PinThemeInfo;
import com.ralsadex.applock.utils.ArrayShuffler;

/**
 * A PIN pad: ten digit keys in a 3x4 grid (1-9, then 0 beside the back key). Every key press
 * changes the typed text and hands it to the password processor, which checks it once four
 * digits are typed.
 */
public class NumberKeyboard extends LinearLayout {
    private static final int PASSWORD_LENGTH = 4;
    private static final int BACK_KEY = 10;
    private static final int KEY_HEIGHT_DP = 72;
    /** Digits in the slots of the plain layout, top left to bottom. */
    private static final Integer[] PLAIN_DIGITS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
    /** Stock key images, digits 0 to 9, then back. */
    private static final int[] STOCK_KEY_IDS = {
            R.drawable.code_0, R.drawable.code_1, R.drawable.code_2, R.drawable.code_3,
            R.drawable.code_4, R.drawable.code_5, R.drawable.code_6, R.drawable.code_7,
            R.drawable.code_8, R.drawable.code_9, R.drawable.ic_backspace_white_36dp
    };

    private final TextView[] digitKeys = new TextView[PLAIN_DIGITS.length];
    private TextView backKey;
    private Integer[] slotDigits = PLAIN_DIGITS.clone();
    private boolean disorganizeMode;
    private PinThemeInfo theme;
    private String typedText = "";
    /** Set while four digits wait for the processor's check; keys are ignored meanwhile. */
    private boolean checking;
    private PasswordInputListener passwordProcessor;
    private NumberChangedListener numberChangedListener;

    /** The processor calls this once a four-digit entry is checked (after the shake if wrong). */
    private final PasswordHandledListener checkDoneListener = new PasswordHandledListener() {
        @Override
        public void onPasswordChecked(boolean hasResult) {
            reset();
        }
    };

    private final OnClickListener keyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int slot = (Integer) v.getTag();
            if (slot == BACK_KEY) {
                onBackKey();
            } else {
                onDigitKey(slotDigits[slot]);
            }
        }
    };

    public NumberKeyboard(Context context) {
        this(context, null);
    }

    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        buildKeys(context);
        applyKeyImages();
    }

    private void buildKeys(Context context) {
        int keyHeight = DensityUtils.dp2px(KEY_HEIGHT_DP);
        int slot = 0;
        for (int row = 0; row < 4; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, keyHeight));
            for (int column = 0; column < 3; column++) {
                LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                if (row == 3 && column == 0) {
                    // empty cell left of the 0 key
                    rowLayout.addView(new View(context), params);
                    continue;
                }
                // A square key in the middle of its cell; it shows its digit over the key image.
                TextView key = new TextView(context);
                key.setGravity(Gravity.CENTER);
                key.setTextColor(Color.WHITE);
                key.setClickable(true);
                key.setOnClickListener(keyClickListener);
                if (row == 3 && column == 2) {
                    key.setTag(BACK_KEY);
                    key.setText(R.string.number_keyboard_back);
                    key.setContentDescription(getResources().getString(R.string.number_keyboard_back));
                    backKey = key;
                } else {
                    key.setTag(slot);
                    digitKeys[slot] = key;
                    slot++;
                }
                FrameLayout cell = new FrameLayout(context);
                cell.addView(key, new FrameLayout.LayoutParams(keyHeight, keyHeight, Gravity.CENTER));
                rowLayout.addView(cell, params);
            }
        }
    }

    private void onDigitKey(int digit) {
        if (checking || typedText.length() >= PASSWORD_LENGTH) {
            return;
        }
        typedText = typedText + digit;
        onTextChanged(true);
    }

    private void onBackKey() {
        if (checking || typedText.length() == 0) {
            return;
        }
        typedText = typedText.substring(0, typedText.length() - 1);
        onTextChanged(false);
    }

    private void onTextChanged(boolean isAppend) {
        if (numberChangedListener != null) {
            numberChangedListener.onNumberChanged(typedText, isAppend);
        }
        if (passwordProcessor != null) {
            if (typedText.length() == PASSWORD_LENGTH) {
                checking = true;
            }
            passwordProcessor.onPasswordInput(typedText, PASSWORD_LENGTH, checkDoneListener);
        }
    }

    public void setPasswordProcessor(PasswordInputListener processor) {
        this.passwordProcessor = processor;
    }

    public void setOnNumberChangedListener(NumberChangedListener listener) {
        this.numberChangedListener = listener;
    }

    /** Forgets the typed digits. The processor's indicators are reset by the caller. */
    public void reset() {
        typedText = "";
        checking = false;
    }

    /** Random mode puts the ten digits on the keys in a new order each time it is set. */
    public void setDisorganizeMode(boolean disorganize) {
        this.disorganizeMode = disorganize;
        slotDigits = disorganize ? ArrayShuffler.shuffle(PLAIN_DIGITS.clone()) : PLAIN_DIGITS.clone();
        applyKeyImages();
    }

    public boolean getDisorganizeMode() {
        return disorganizeMode;
    }

    /** Key images of a theme (null: stock keys); the processor gets the theme for its indicators. */
    public void setTheme(PinThemeInfo theme) {
        this.theme = theme;
        applyKeyImages();
        if (passwordProcessor != null) {
            passwordProcessor.setTheme(theme);
        }
    }

    private void applyKeyImages() {
        for (int slot = 0; slot < digitKeys.length; slot++) {
            int digit = slotDigits[slot];
            digitKeys[slot].setBackground(createKeyDrawable(digit));
            digitKeys[slot].setText(String.valueOf(digit));
            digitKeys[slot].setContentDescription(String.valueOf(digit));
        }
        backKey.setBackground(createKeyDrawable(BACK_KEY));
    }

    /** index: the digit, or BACK_KEY. Pressed keys show the theme's selected image. */
    private Drawable createKeyDrawable(int index) {
        Drawable normal = null;
        Drawable pressed = null;
        if (theme != null) {
            normal = themeImage(theme.getDefaultNumberIds(), theme.getDefaultNumbers(), index);
            pressed = themeImage(theme.getSelectedNumberIds(), theme.getSelectedNumbers(), index);
        }
        if (normal == null) {
            normal = getResources().getDrawable(STOCK_KEY_IDS[index]);
        }
        if (pressed == null) {
            return normal;
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private Drawable themeImage(int[] ids, String[] paths, int index) {
        if (ids != null && index < ids.length && ids[index] != 0) {
            return getResources().getDrawable(ids[index]);
        }
        if (paths != null && index < paths.length && !TextUtils.isEmpty(paths[index])) {
            return Drawable.createFromPath(paths[index]);
        }
        return null;
    }
}

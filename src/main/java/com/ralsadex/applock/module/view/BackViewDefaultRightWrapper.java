package com.ralsadex.applock.module.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.setting.activity.ForgetPassWordActivity;

/**
 * The menu button at the right of an unlock screen's top bar (id right_wrapper). Its menu offers
 * "forgot password" and one option row (random keyboard or invisible pattern) that the screen
 * fills in through the second-item getters. A wrong password pops the menu up by itself.
 */
public class BackViewDefaultRightWrapper extends FrameLayout {
    private final View menuView;
    private final View secondItemView;
    private final TextView secondItemTextView;
    private final CheckBox secondItemCbView;
    private PopupWindow popupWindow;

    public BackViewDefaultRightWrapper(Context context) {
        this(context, null);
    }

    public BackViewDefaultRightWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.back_view_right_wrapper_layout, this);
        menuView = LayoutInflater.from(context).inflate(R.layout.back_view_right_menu_layout, null);
        secondItemView = menuView.findViewById(R.id.menu_second_item);
        secondItemTextView = (TextView) menuView.findViewById(R.id.menu_second_item_text);
        secondItemCbView = (CheckBox) menuView.findViewById(R.id.menu_second_item_cb);

        findViewById(R.id.right_wrapper_menu_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuShowing()) {
                    dismiss();
                } else {
                    showMenu();
                }
            }
        });
        menuView.findViewById(R.id.menu_forget_password).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                openForgetPassword();
            }
        });
    }

    private void openForgetPassword() {
        Intent intent = new Intent(getContext(), ForgetPassWordActivity.class);
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    /** The option row; the screen sets its click listener. */
    public View getSecondItemView() {
        return secondItemView;
    }

    public TextView getSecondItemTextView() {
        return secondItemTextView;
    }

    /** Mirrors the option; the row's click listener sets it. */
    public CheckBox getSecondItemCbView() {
        return secondItemCbView;
    }

    /** After a wrong password: offers the menu with "forgot password". */
    public void showError() {
        showMenu();
    }

    public void dismiss() {
        if (isMenuShowing()) {
            popupWindow.dismiss();
        }
    }

    /** The menu content, for a subclass that shows it somewhere else. */
    protected View getMenuView() {
        return menuView;
    }

    protected boolean isMenuShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** Drops the menu below the button; nothing while the button is not on screen. */
    protected void showMenu() {
        if (isMenuShowing() || getWindowToken() == null) {
            return;
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.showAsDropDown(this);
    }
}

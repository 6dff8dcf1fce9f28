/*
 * Shows an account-security screen with two rows: one opens the password-change screen and the
 * other starts the phone-binding flow. onCreate sets the title, wires both rows to onClick and
 * fills the phone row from the current user. onResume reruns refreshPhoneNumber each time the
 * screen comes back to the foreground.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.swipeback.SwipeBackCallback;
import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.StatisticsUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

/***
 * 账号安全:修改密码与绑定手机
 */
public class AccountSafeActivity extends SwipeBackActivity<SwipeBackCallback, SwipeBackPresenter<SwipeBackCallback>> implements View.OnClickListener {

    /**
     * Reassigned in onCreate to the content text inside the bind-phone row, and every later phone
     * update writes to that view.
     */
    private TextView phoneContentView;
    private View changePasswordView;
    private View bindPhoneView;
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 获取父页面传过来的title */
        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the default account-security string.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.mine_account_safe);
        }
        setIphoneTitle(title);
        setContentView(R.layout.activity_account_safe_layout);
        phoneContentView = (TextView) $(R.id.setting_item_content);
        changePasswordView = $(R.id.setting_change_password);
        changePasswordView.setOnClickListener(this);
        bindPhoneView = $(R.id.setting_bind_phone_view);
        bindPhoneView.setOnClickListener(this);
        userBean = application.getCurrentUser();
        application.appInfo.isEnabledByDefault();

        bindPhoneView.setVisibility(View.VISIBLE);
        userBean = application.getCurrentUser();
        ((TextView) changePasswordView.findViewById(R.id.setting_item_tv)).setText(R.string.change_password);

        ((TextView) bindPhoneView.findViewById(R.id.setting_item_tv)).setText(R.string.bind_phone);
        /* 绑定手机的内容显示状态 */
        phoneContentView = (TextView) bindPhoneView.findViewById(R.id.setting_item_content);

        // Both rows use the same child ids (setting_item_tv is looked up in each), so the content
        // text was looked up inside the bind-phone row to get that row's own view. With a bound
        // phone the formatted number is shown. Otherwise a hint that binding helps recover the
        // password appears, in a lighter grey (0xBB against 0x8D for a number).
        if (userBean.hasBindPhone()) {
            refreshPhoneNumber();
        } else {
            phoneContentView.setText(R.string.bind_phone_can_used_to_get_back_pwd);
            phoneContentView.setTextColor(Color.rgb(0xBB, 0xBB, 0xBB));
        }
        // Made visible in both branches. When a phone is bound but getCelphone is empty,
        // refreshPhoneNumber writes nothing, so the row keeps the text from the layout.
        phoneContentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createLeftView() {
        return super.generateDefaultLeftView();
    }

    @Override
    public void onClick(View v) {
        // Each row opens another screen and then records a statistics event carrying an event code
        // and the current page name. Clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.setting_change_password: {
                startActivity(new Intent(this, ChangePasswordActivity.class));
                StatisticsUtils.recordEvent(this, "062", StatisticsUtils.getPageName());
                break;
            }
            case R.id.setting_bind_phone_view: {
                WhistleUtils.startBindPhone(this, false);
                StatisticsUtils.recordEvent(this, "061", StatisticsUtils.getPageName());
                break;
            }
        }
    }

    /**
     * 刷新手机号的内容显示
     */
    private void refreshPhoneNumber() {
        // Reads as "the user exists and has a bound phone". A null user or an unbound one leaves
        // the row untouched, so the hint set in onCreate stays.
        if (!(userBean == null || !userBean.hasBindPhone())) {
            String phone = userBean.getCelphone();
            if (!TextUtils.isEmpty(phone)) {
                phone = WhistleUtils.formatPhoneNumber(phone);
                phoneContentView.setText(phone);
                phoneContentView.setTextColor(Color.rgb(0x8d, 0x8d, 0x8d));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate on first show, so for a bound user the number is written
        // twice. Later calls use whatever the userBean field reports at that moment.
        refreshPhoneNumber();
    }
}

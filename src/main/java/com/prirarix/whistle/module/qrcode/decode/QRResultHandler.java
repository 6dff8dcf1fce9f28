/*
 * Adapts the shared scan-result handling to QRDecodeActivity's entry modes: launched from the JS
 * SDK, from a scan gun, or normally. handleResult decides whether to run the base flow or to hand
 * the raw text straight back. The overridden callbacks then route user lookups, errors and plain
 * results to one of three places: the caller, through the activity's result; ActionDispatcher
 * broadcasts; or a delayed preview restart so that scanning continues.
 */
package com.prirarix.whistle.module.qrcode.decode;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.prirarix.baselib.util.ActionDispatcher;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.common.entity.QRCodeInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.utils.Constants;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class QRResultHandler extends QRCodeResultHandler {

    private QRDecodeActivity decodeActivity;

    public QRResultHandler(QRDecodeActivity mActivity) {
        super(mActivity);
        decodeActivity = mActivity;
    }

    @Override
    public final void handleResult(Result result) {
        // Defaults to true; it is turned off only by a JS SDK launch whose "param" JSON has
        // needResult equal to 1. Malformed param JSON prints a stack trace and leaves it true.
        boolean allowAcrossSchool = true;
        if (decodeActivity.fromJsSdk) {
            try {
                JSONObject jsonObject = new JSONObject(decodeActivity.getIntent().getStringExtra("param"));
                allowAcrossSchool = 1 != jsonObject.optInt("needResult", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (allowAcrossSchool) {
            if (decodeActivity.fromScanGun) {
                // A scan gun accepts only results of type 20003; anything else shows a toast and
                // resumes scanning after 200 ms instead of reaching the base handler.
                if (20003 != parseResultType(result.getText())) {
                    MessageToast.showText("二维码识别有误");
                    decodeActivity.restartPreviewDelayed(200L);
                    return;
                }
            }

            super.handleResult(result);
        } else {
            // When the caller wants the result itself, the text skips the base handling entirely
            // and the activity finishes.
            if (decodeActivity.fromScanGun) {
                ActionDispatcher.dispatch("com.prirarix.whistle.action_scan_gun_scan_succeed_resolve_by_web", result.getText());
            } else {
                decodeActivity.returnScanResult(result.getText());
            }
            decodeActivity.finish();
        }
    }

    @Override
    protected final void handleInfoResponse(DataObject<QRCodeInfoBean> response, String codeText, String real_code) {
        QRCodeInfoBean.RetDataBean data = response.getData().getRetData();
        // Without user info, the code is treated as plain text through openDecodeResult.
        if (data == null || data.getMy_info() == null) {
            openDecodeResult(codeText);
            return;
        }

        UserBean userBean = data.getMy_info();
        if (userBean != null) {
            userBean.setShort_url(real_code);//存储真实的短链域名
        }

        // Scan-gun lookups are broadcast with the user bean, and scanning resumes after 100 ms.
        if (decodeActivity.fromScanGun) {
            ActionDispatcher.dispatch("com.prirarix.whistle.action_scan_gun_scan_succeed_resolve_by_whistle", userBean);
            decodeActivity.restartPreviewDelayed(100L);
        } else {
            handleUser(userBean);
        }
    }

    @Override
    protected final void showError(DataObject<QRCodeInfoBean> failedResponse) {
        super.showError(failedResponse);
        decodeActivity.restartPreviewDelayed(100L);
    }

    @Override
    protected final void openUserDetail(UserBean userBean) {
        super.openUserDetail(userBean);

        // For type 20003 from a JS SDK launch, the result intent reports success with the user's
        // jid, student number and a domain; other types return the raw text. The activity finishes
        // in both branches.
        if (resultType == 20003) {
            if (decodeActivity.fromJsSdk) {
                QRDecodeActivity activity = this.decodeActivity;
                Intent intent = new Intent();
                intent.putExtra(Constants.succeedKey, true);
                intent.putExtra(Constants.typeKey, Constants.userKey);
                if (userBean != null) {
                    intent.putExtra(Constants.whistleIdKey, userBean.getJid());
                    intent.putExtra(Constants.stuNumKey, userBean.getStudent_number());
                    // The domain is the jid with the "<id>_" prefix removed; for example, jid
                    // "42_school" with id 42 gives "school". An empty jid gives an empty domain.
                    String domain = TextUtils.isEmpty(userBean.getJid()) ? "" : userBean.getJid().replace(userBean.getId() + "_", "");
                    intent.putExtra(Constants.domainKey, domain);
                }
                activity.setResult(Activity.RESULT_OK, intent);
            }
        } else {
            decodeActivity.returnScanResult(resultText);
        }
        decodeActivity.finish();
    }

    @Override
    protected final void showAcrossSchoolDialog() {

        // The failure result and its reason are set before the base dialog is shown, so they are
        // already in place if the activity then finishes.
        QRDecodeActivity activity = this.decodeActivity;
        Intent intent = new Intent();
        intent.putExtra(Constants.succeedKey, false);
        intent.putExtra(Constants.reasonKey, "暂不支持跨校扫码");
        activity.setResult(Activity.RESULT_OK, intent);

        super.showAcrossSchoolDialog();
    }

    @Override
    protected final void onAcrossSchoolConfirmed() {
        // Once the across-school case is confirmed, the preview restarts after 100 ms.
        decodeActivity.restartPreviewDelayed(100L);
    }

    @Override
    protected final void openDecodeResult(String resultText) {
        // The base handling runs first, and then the text is also returned to the caller.
        super.openDecodeResult(resultText);
        decodeActivity.returnScanResult(resultText);
    }
}

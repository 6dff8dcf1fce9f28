/*
 * Shows the profile from the locally held user first, then shows it again once the getUserInfo
 * answer has been merged into that user. bindUser reads the four editable values by turning the
 * UserBean into a Gson JSON tree and looking up each name in FIELDS. save builds its request
 * parameters from the same names. On success it merges that same map into the user and closes, so
 * FIELDS and editViews must stay in the same order.
 */
package com.prirarix.whistle.module.myinfo.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prirarix.baselib.swipeback.SwipeBackCallback;
import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息: shows the signed-in user's profile, refreshed from the server (getUserInfo), and saves
 * the edited contact fields (phone, landline, short number, email) through setUserInfo. Both
 * answers are merged into the signed-in user, which keeps its login tokens.
 */
public class UserInfoEditActivity extends SwipeBackActivity<SwipeBackCallback, SwipeBackPresenter<SwipeBackCallback>> {

    /** The editable UserBean fields, in the order of {@link #editViews}. */
    private static final String[] FIELDS = {"celphone", "landline", "phone_cornet", "email"};

    private TextView nameView;
    private TextView numberView;
    /**
     * Index i holds the view for FIELDS[i]; reordering one array without the other would show and
     * save values under the wrong field names.
     */
    private EditText[] editViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setIphoneTitle(TextUtils.isEmpty(title) ? getString(R.string.user_personal_info) : title);
        setContentView(R.layout.activity_user_info_edit);
        nameView = $(R.id.mine_name_tv);
        numberView = $(R.id.mine_number_tv);
        editViews = new EditText[]{$(R.id.mine_celphone_et), $(R.id.mine_landline_et),
                $(R.id.mine_phone_cornet_et), $(R.id.mine_email_et)};
        // Binding before the request shows the cached values at once, rather than empty fields,
        // while the refresh runs.
        bindUser(application.getCurrentUser());

        ApiClient.getInstance().getUserInfo(application.getMyUid(), new HttpCallback<DataObject<UserLoginResult>>(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2<DataObject<UserLoginResult>> response) {
                // The server's my_info is merged into the current user rather than replacing it.
                // The merged user, not the raw answer, is then shown again.
                application.mergeIntoUser(response.data.getData().getMy_info());
                bindUser(application.getCurrentUser());
            }
        });
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    protected View createRightView() {
        TextView save = generateTextRightView(R.string.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return save;
    }

    private void bindUser(UserBean user) {
        nameView.setText(user.getName());
        // The line is the resource label, a full-width colon, then the student number.
        numberView.setText(getString(R.string.mine_student_number) + "：" + user.getStudent_number());
        // Because the lookup goes through Gson, the names in FIELDS must match UserBean's
        // serialized field names, not its getters.
        JsonObject json = WhistleUtils.gson.toJsonTree(user).getAsJsonObject();
        for (int i = 0; i < FIELDS.length; i++) {
            JsonElement value = json.get(FIELDS[i]);
            // A field missing from the tree shows as empty text. Gson leaves out null fields by
            // default.
            editViews[i].setText(value == null ? "" : value.getAsString());
        }
    }

    /** Sends every editable field; on success they become the signed-in user's. */
    private void save() {
        final Map<String, String> params = new HashMap<>();
        for (int i = 0; i < FIELDS.length; i++) {
            // Values are trimmed, and a cleared field is sent as an empty string rather than left
            // out, so every name in FIELDS is always sent.
            params.put(FIELDS[i], editViews[i].getText().toString().trim());
        }
        ApiClient.getInstance().setUserInfo(params, new HttpCallback<DataObject<String>>(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2<DataObject<String>> response) {
                // The sent map, not a server answer, is merged, so the local user ends up with
                // exactly what was sent; params is final so this callback can read it.
                application.mergeIntoUser(params);
                showToast(R.string.successfully_save);
                // finish runs only in onSuccess, so if the save does not succeed the screen stays
                // open with the edits.
                finish();
            }
        });
    }
}

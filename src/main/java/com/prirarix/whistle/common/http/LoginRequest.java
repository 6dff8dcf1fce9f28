/*
 * Logs a user in by posting the student number, password, client id, device type and verification
 * code to the user login action, then emits the parsed DataObject<UserLoginResult>.
 * StatisticClient gathers common statistic parameters, which are serialized to JSON and added as
 * one extra parameter. The callback emits the reply unchanged, so the subscriber has to check the
 * outcome.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class LoginRequest implements ObservableOnSubscribe<DataObject<UserLoginResult>> {
    final String studentNumber;
    final String password;
    final String clientId;
    final String deviceType;
    final String verifyCode;

    public LoginRequest(String studentNumber, String password, String clientId, String deviceType, String verifyCode) {
        this.studentNumber = studentNumber;
        this.password = password;
        this.clientId = clientId;
        this.deviceType = deviceType;
        this.verifyCode = verifyCode;
    }

    @Override
    public void subscribe(final ObservableEmitter<DataObject<UserLoginResult>> emitter) throws Exception {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse) {
                final DataObject<UserLoginResult> result = (DataObject<UserLoginResult>) httpResponse.data;
                emitter.onNext(result);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("student_number", studentNumber);
        params.put("password", password);
        params.put("client_id", clientId);
        params.put("device_type", deviceType);
        // The key is sent exactly as spelled here; changing the spelling changes the parameter
        // name the server receives.
        params.put("verfiy_image_code", verifyCode);
        // statistic info is sent as a JSON string in "optfun"
        HashMap<String, String> statistics = new HashMap<>();
        // fillCommonParams writes into the map it is given, so it has to run before toJson
        // serializes that map on the next line.
        StatisticClient.fillCommonParams(statistics);
        params.put("optfun", WhistleUtils.gson.toJson(statistics));
        Type type = new TypeToken<DataObject<UserLoginResult>>() {
        }.getType();
        // Sent by POST, so the password stays out of the URL, with the statistics JSON as one of the
        // parameters.
        HttpExecutor.execute(new HttpResponse2(100000, "m=user&a=userLogin", params, callback, type, HttpRequest.HttpMethod.POST));
    }
}

package com.mivalia.utils;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * Requests to the Jellyfish account server. Replies go to the caller's StringCallback on the main
 * thread; an HTTP error or a failed connection goes to its onError.
 */
public class LoginUtil {
    private static final String TAG = "LoginUtil";

    // Plain http: requests may go through an http proxy, which forwards https only by CONNECT.
    private static final String BASE_URL = "http://account.mivalia-uav.com/api";

    /** Asks the server to send a code to phone. Reply: {"message": ...}. */
    public void getSmsCode(String uniqueId, String phone, StringCallback callback) {
        OkGo.<String>post(BASE_URL + "/sms")
                .params("uniqueId", uniqueId)
                .params("phone", phone)
                .execute(callback);
    }

    /**
     * Logs in with the code sent to phone. Reply: {"message": ..., "data": {"username": ..., "token": ...}};
     * a wrong code is an HTTP error whose body is {"message": ...}.
     */
    public void loginToJellyfish(String uniqueId, String phone, String smsCode, StringCallback callback) {
        OkGo.<String>post(BASE_URL + "/login")
                .params("uniqueId", uniqueId)
                .params("phone", phone)
                .params("smsCode", smsCode)
                .execute(callback);
    }

    /** Sends the profile of a third-party login; sex is "MALE" or "FEMALE". Nobody waits for the reply. */
    public void saveUserData(String headImgUrl, String nickname, String sex) {
        OkGo.<String>post(BASE_URL + "/user")
                .params("headImgUrl", headImgUrl)
                .params("nickname", nickname)
                .params("sex", sex)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d(TAG, "saveUserData: " + response.body());
                    }
                });
    }

    /** The newest app version. Reply: {"versionCode": N, "firUrl": "..."}. */
    public void getJellyfishVersion(StringCallback callback) {
        OkGo.<String>get(BASE_URL + "/version").execute(callback);
    }
}

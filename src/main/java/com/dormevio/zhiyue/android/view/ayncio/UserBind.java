/*
 * Binds an external account to the user in a background task and reports the BindUser or the
 * exception to a Callback. One path binds directly from a provider, user, openId, token and
 * expiry. The other exchanges a code for an access token using the given key and secret, fetches
 * the matching user info, then binds with its openid, nickname and avatar URL. Any step on that
 * path that yields nothing ends it with a null bindUser and no exception.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class UserBind {

    final ZhiyueModel zhiyueModel;

    public UserBind(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    /**
     * onBeginBind is called only by the code-exchange task; handle is called by both tasks.
     */
    public static interface Callback {

        void handle(Exception e, BindUser result);

        void onBeginBind();

    }

    public static class Result {
        BindUser bindUser;
        Exception e;
    }

    private class TaskForWx extends AsyncTask<Void, Void, Result> {

        Callback callback;
        final String provider;
        final String wxKey;
        final String wxSecret;
        final String code;

        private TaskForWx(String provider, String wxKey, String wxSecret, String code) {
            this.provider = provider;
            this.wxKey = wxKey;
            this.wxSecret = wxSecret;
            this.code = code;
        }

        public TaskForWx setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected Result doInBackground(Void... voids) {
            Result result = new Result();

            try {

                // The grant type is fixed to "authorization_code". The returned token's
                // access_token and openid feed the user-info request.
                WxAccessToken wxAccessToken = zhiyueModel.getUserManager().getWxAccessToken(wxKey, wxSecret, code,
                        "authorization_code");
                // A missing token or a blank access_token stops here silently, and handle then
                // receives null for both e and the result.
                if (wxAccessToken != null && StringUtils.isNotBlank(wxAccessToken.getAccess_token())) {
                    WxUserInfo wxUserInfo = zhiyueModel.getUserManager().getWxUserInfo(wxAccessToken.getAccess_token(), wxAccessToken.getOpenid());
                    // A blank openid in the user info also ends the path with a null result and no
                    // exception.
                    if (wxUserInfo != null && StringUtils.isNotBlank(wxUserInfo.getOpenid())) {
                        // Binding uses the openid from the user-info response, not the one on the
                        // token.
                        result.bindUser = zhiyueModel.getUserManager().userBind(provider, wxUserInfo.getOpenid(), wxUserInfo.getNickname(), wxUserInfo.getHeadimgurl());

                    }
                }
            } catch (Exception e) {
                result.e = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            if (callback != null)
                callback.handle(result.e, result.bindUser);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null)
                callback.onBeginBind();
        }
    }

    private class Task extends AsyncTask<Void, Void, Result> {

        Callback callback;
        final String provider;
        final String user;
        final String openId;
        final String token;
        final String expireTime;

        private Task(String provider, String user, String openId, String token,
                     String expireTime) {
            this.provider = provider;
            this.user = user;
            this.openId = openId;
            this.token = token;
            this.expireTime = expireTime;
        }

        public Task setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected Result doInBackground(Void... voids) {
            Result result = new Result();

            try {
                // Binds through the model itself, not through the user manager that TaskForWx
                // uses, and never calls onBeginBind.
                result.bindUser = zhiyueModel.userBind(provider, user, openId, token, expireTime);
            } catch (Exception e) {
                result.e = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            if (callback != null)
                callback.handle(result.e, result.bindUser);
        }
    }

    public void bind(String provider, String user, String openId,
                     String token, String expireTime, Callback callback) {
        new Task(provider, user, openId, token, expireTime).setCallback(callback).execute();
    }

    /**
     * Four strings plus a callback select the code-exchange path, while the five-string overload
     * binds directly with an existing token.
     */
    public void bind(String provider, String wxKey, String wxSecret, String code, Callback callback) {
        new TaskForWx(provider, wxKey, wxSecret, code).setCallback(callback).execute();
    }
}

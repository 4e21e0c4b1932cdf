// Stand-in for the Alibaba Baichuan login SDK's AlibcLogin (not served by any registry).
// Sign-in is not rebuilt: nobody is signed in, the session has no openId, and showLogin and
// logout answer onFailure.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {
    private static final int CODE_NOT_AVAILABLE = -1;

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return false;
    }

    public Session getSession() {
        return new Session();
    }

    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(CODE_NOT_AVAILABLE, "sign-in is not available");
    }

    public void logout(AlibcLoginCallback callback) {
        callback.onFailure(CODE_NOT_AVAILABLE, "nobody is signed in");
    }

    public static class Session {
        public String openId;
    }
}

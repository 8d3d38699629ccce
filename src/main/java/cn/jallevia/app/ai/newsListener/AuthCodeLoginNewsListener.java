/*
 * Callbacks of SMS-code login: one when the code was sent, one when login succeeded.
 */
package cn.jallevia.app.ai.newsListener;

public interface AuthCodeLoginNewsListener {
    void onGetAuthCodeSuccess();
    void onLoginSuccess();
}

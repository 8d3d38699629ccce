/*
 * Callbacks for a password being changed, a password being set, and login done.
 */
package cn.jallevia.app.ai.newsListener;

public interface SetPasswordNewsListener {
    void onChangePasswordSuccess();
    void onSetPasswordSuccess();
    void onLoginSuccess();
}

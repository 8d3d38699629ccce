/*
 * A single callback telling the screen that the SMS code was sent.
 */
package cn.jallevia.app.ai.newsListener;

public interface AuthCodeNewsListener {
    void onGetAuthCodeSuccess();
}

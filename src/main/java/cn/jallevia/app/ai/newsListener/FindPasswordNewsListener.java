/*
 * A single callback for when the phone check for a forgotten password succeeds.
 */
package cn.jallevia.app.ai.newsListener;

public interface FindPasswordNewsListener {
    void onCheckPhoneSuccess();
}

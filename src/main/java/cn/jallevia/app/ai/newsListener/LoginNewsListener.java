/*
 * A single callback fired after password login succeeds.
 */
package cn.jallevia.app.ai.newsListener;

public interface LoginNewsListener {
    void onLoginSuccess();
}

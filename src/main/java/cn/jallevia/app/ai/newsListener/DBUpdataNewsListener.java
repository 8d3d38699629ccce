/*
 * Called once records are uploaded; MyDBService then flags its rows saved.
 */
package cn.jallevia.app.ai.newsListener;

public interface DBUpdataNewsListener {
    void onUpdataSuccess();
}

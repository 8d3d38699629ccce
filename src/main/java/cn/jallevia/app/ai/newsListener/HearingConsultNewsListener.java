/*
 * A single callback fired once feedback is submitted.
 */
package cn.jallevia.app.ai.newsListener;

public interface HearingConsultNewsListener {
    void onFeedBackSuccess();
}

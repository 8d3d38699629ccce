/*
 * A single callback carrying the tester list reply.
 */
package cn.jallevia.app.ai.newsListener;

import cn.jallevia.app.ai.bean.TesterListBean;

public interface InformationListListener {
    void onHearingFindDetailsSuccess(TesterListBean testerListBean);
}

/*
 * Callbacks of saving a test result: replies for the server save and use, local versions of both
 * with no reply, the tester list, and binding a tester, which gets only the envelope.
 */
package cn.jallevia.app.ai.newsListener;

import cn.jallevia.app.ai.bean.ListeningDetailBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.TesterListBean;

public interface ListeningDetailNewslistener {
    void onSaveDetailSuccess(ListeningDetailBean listeningDetailBean);
    void onUseDetailSuccess(ListeningDetailBean listeningDetailBean);
    void onSaveLocalSuccess();
    void onUseLocalSuccess();
    void onFindTesterListSuccess(TesterListBean testerListBean);
    void onBindTestUserSuccess(ResponseBean responseBean);
}

/*
 * Callbacks of the record screen: the record list reply and the tester list reply, each passed on
 * whole.
 */
package cn.jallevia.app.ai.newsListener;

import cn.jallevia.app.ai.bean.HearingRecordRecycleBean;
import cn.jallevia.app.ai.bean.TesterListBean;

public interface HearingRecordNewsListener {
    void onFindDetailsSuccess(HearingRecordRecycleBean hearingRecordRecycleBean);
    void onFindTesterListSuccess(TesterListBean testerListBean);
}

/*
 * Declares six calls that share one listener type and take string parameter maps; only useLocal
 * adds a flag, isLocal.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.ListeningDetailNewslistener;

import java.util.HashMap;

public interface ListeningDetailModle {
    void useDetail(ListeningDetailNewslistener listener, HashMap<String, String> params);//查询病历详情

    void saveLocal(ListeningDetailNewslistener listener, HashMap<String, String> params);

    void useLocal(ListeningDetailNewslistener listener, HashMap<String, String> params,boolean isLocal);

    void saveDetail(ListeningDetailNewslistener listener, HashMap<String, String> params);

    /**
     * This has the same name and shape as HearingRecordModle.findTesterList and differs only in
     * listener type.
     */
    void findTesterList(ListeningDetailNewslistener listener, HashMap<String, String> params);

    void bindTestUser(ListeningDetailNewslistener listener, HashMap<String, String> params);
}

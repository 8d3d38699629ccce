/*
 * Declares a useDetail call like ListeningDetailModle's, but typed to its own listener.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.ListeningDetailSaveNewslistener;

import java.util.HashMap;

public interface ListeningDetailSaveModle {
    void useDetail(ListeningDetailSaveNewslistener listener, HashMap<String, String> params);//查询病历详情
}

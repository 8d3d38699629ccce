/*
 * Declares a history lookup and a history update, both taking the listener and a string parameter
 * map.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.MedicalHistoryNewsListener;

import java.util.HashMap;

public interface MedicalHistoryModle {
    void findByHistory(MedicalHistoryNewsListener newsListener, HashMap<String, String> params);
    //病史更新或新建
    void updateHistory(MedicalHistoryNewsListener newsListener, HashMap<String, String> params);
}

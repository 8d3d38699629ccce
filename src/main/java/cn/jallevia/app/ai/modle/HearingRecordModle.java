/*
 * Declares three lookups that share one listener type and each take a string parameter map.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.HearingRecordNewsListener;

import java.util.HashMap;

public interface HearingRecordModle {
    void findLocal(HearingRecordNewsListener listener, HashMap<String, String> params);

    void finDetails(HearingRecordNewsListener listener, HashMap<String, String> params);

    void findTesterList(HearingRecordNewsListener listener, HashMap<String, String> params);
}

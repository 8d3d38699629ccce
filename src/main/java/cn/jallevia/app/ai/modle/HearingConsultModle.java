/*
 * Declares one feedBack call that takes a listener and string parameters.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.HearingConsultNewsListener;

import java.util.HashMap;

public interface HearingConsultModle {
    void feedBack(HearingConsultNewsListener listener,HashMap<String,String> params);
}

/*
 * Declares a single phone check taking a listener and a string parameter map.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.FindPasswordNewsListener;

import java.util.HashMap;

public interface FindPasswordModle {
    void checkPhone(FindPasswordNewsListener listener, HashMap<String, String> params);
}

/*
 * Declares one finDetails call taking a listener and string parameters.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.InformationListListener;

import java.util.HashMap;

public interface InformationListModel {
    void finDetails(InformationListListener listener,HashMap<String,String> params);
}

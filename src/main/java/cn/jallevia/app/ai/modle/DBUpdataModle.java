/*
 * Declares a single updata call taking a listener and string parameters.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.DBUpdataNewsListener;

import java.util.HashMap;

public interface DBUpdataModle {
    void updata(DBUpdataNewsListener listener,HashMap<String, String> params);
}

/*
 * A single callback carrying the new tester's reply, whose retData holds the id.
 */
package cn.jallevia.app.ai.newsListener;

import cn.jallevia.app.ai.bean.BindTestBean;

public interface NewTesterNewslistener {
    void onBindTestUserSuccess(BindTestBean bindTestBean);
}

/*
 * Declares one bindTestUser call, matching ListeningDetailModle's but with its own listener.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.NewTesterNewslistener;

import java.util.HashMap;

public interface NewTesterModle {
    void bindTestUser(NewTesterNewslistener listener, HashMap<String, String> params);
}

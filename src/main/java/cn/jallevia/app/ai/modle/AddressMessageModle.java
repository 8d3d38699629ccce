/*
 * Declares address lookup and save calls, each given a listener and string parameters; saving also
 * takes an isModify flag.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.AddressMessageNewsListener;

import java.util.HashMap;

public interface AddressMessageModle {
    void findAddress(AddressMessageNewsListener newsListener, HashMap<String, String> params);//查询地址
    void updateAddress(AddressMessageNewsListener newsListener, HashMap<String, String> params,boolean isModify); //更新or新增地址
}

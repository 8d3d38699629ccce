/*
 * Declares user lookup, user update and tester lookup calls; each takes an InformationNewsListener
 * and a HashMap of string parameters.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.InformationNewsListener;

import java.util.HashMap;

public interface InformationModle {
    void findUser(InformationNewsListener averagerNewsListener, HashMap<String, String> params); //查询用户
    void updateUser(InformationNewsListener averagerNewsListener, HashMap<String, String> bodyParam);//编辑用户信息
    void findTestUser(InformationNewsListener listener, HashMap<String, String> param);
}

/*
 * Callbacks for the own profile being found, the profile being updated, and a tester's profile
 * being found.
 */
package cn.jallevia.app.ai.newsListener;

import cn.jallevia.app.ai.bean.TestUserBean;
import cn.jallevia.app.ai.bean.UserInfoBean;

public interface InformationNewsListener {
    void onFindUserSuccess(UserInfoBean userInfoBean);
    void onUpdateUserSuccess();
    void getTestUserSuccess(TestUserBean testUserBean);
}

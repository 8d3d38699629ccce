/*
 * Callbacks of registration: the phone check's envelope, the code being sent, the WeChat binding
 * reply with its password, and login done.
 */
package cn.jallevia.app.ai.newsListener;

import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.UserBean;

public interface RegisterNewsListener {
    void onCheckPhoneSuccess(ResponseBean responseBean);
    void onGetAuthCodeSuccess();
    void onBindSuccess(UserBean userBean);
    void onLoginSuccess();
}

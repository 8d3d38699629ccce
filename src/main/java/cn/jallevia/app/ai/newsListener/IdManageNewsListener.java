/*
 * Callbacks for a file upload, with its reply, and for a change or cancel that succeeds.
 */
package cn.jallevia.app.ai.newsListener;

import cn.jallevia.app.ai.bean.UpDateFileBean;

public interface IdManageNewsListener {
    void onUpdateFileSuccess(UpDateFileBean upDateFileBean);
    void onChangeUserMessageSuccess();
    void onCancelUserMessageSuccess();
}

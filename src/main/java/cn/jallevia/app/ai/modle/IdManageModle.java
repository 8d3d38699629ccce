/*
 * Declares cancellation and user-detail change calls that take string parameters, plus a file
 * upload that takes a File instead.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.IdManageNewsListener;

import java.io.File;
import java.util.HashMap;

public interface IdManageModle {
    void cancelUserMessage(IdManageNewsListener listener, HashMap<String, String> params);
    void changeUserMessage(IdManageNewsListener listener,HashMap<String,String> params);
    void updataFile(IdManageNewsListener listener, File file);
}

/*
 * A single callback carrying the record-id reply after a use request.
 */
package cn.jallevia.app.ai.newsListener;

import cn.jallevia.app.ai.bean.ListeningDetailBean;

public interface ListeningDetailSaveNewslistener {
    void onUseDetailSuccess(ListeningDetailBean listeningDetailBean);
}

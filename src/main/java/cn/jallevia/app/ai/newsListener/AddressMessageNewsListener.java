/*
 * Callbacks for address requests: the address that was found, and a signal once an update is done.
 */
package cn.jallevia.app.ai.newsListener;

import cn.jallevia.app.ai.bean.AddressMessageBean;

public interface AddressMessageNewsListener {
    void onFindAddressSuccess(AddressMessageBean addressMessageBean);
    void onUpdateAddressSuccess();
}

/*
 * Callbacks for the medical history being found and for its update being done.
 */
package cn.jallevia.app.ai.newsListener;

import cn.jallevia.app.ai.bean.MedicalHistoryBean;

public interface MedicalHistoryNewsListener {
    void onFindByHistorySuccess(MedicalHistoryBean medicalHistoryBean);
    void onUpdateHistorySuccess();
}

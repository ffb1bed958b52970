/*
 * View callbacks for a history record detail screen, receiving a delete outcome and one history
 * record.
 */
package com.dc.wifi.charger.mvp.view.history.interf;

import com.dc.wifi.charger.mvp.base.BaseView;
import com.dc.wifi.charger.mvp.model.HistoryBean;

public interface IHistoryDetail extends BaseView {
    void deleteResult(boolean isSuccess);

    void getHistory(HistoryBean historyBean);
}

/*
 * Screen states that BaseObserver switches a view between during requests.
 */
package com.dc.wifi.charger.mvp.base;

public interface BaseView {

    void showLoading(String msg);


    void showContent();


    void showError();


    void showEmpty();


    void showNoNetwork();
}

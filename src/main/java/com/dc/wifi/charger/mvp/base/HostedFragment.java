package com.dc.wifi.charger.mvp.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages and lists that a screen hosts: their loading and error states are shown by the
 * hosting activity when it is a BaseView.
 */
public abstract class HostedFragment extends Fragment implements BaseView {

    /**
     * Null when detached or when the activity is not a BaseView; in either case every state call
     * below is dropped.
     */
    private BaseView host() {
        return getActivity() instanceof BaseView ? (BaseView) getActivity() : null;
    }

    /**
     * The states go to the host, so one loading display covers the whole screen.
     */
    @Override
    public void showLoading(String msg) {
        if (host() != null) {
            host().showLoading(msg);
        }
    }

    @Override
    public void showContent() {
        if (host() != null) {
            host().showContent();
        }
    }

    @Override
    public void showError() {
        if (host() != null) {
            host().showError();
        }
    }

    @Override
    public void showEmpty() {
        if (host() != null) {
            host().showEmpty();
        }
    }

    @Override
    public void showNoNetwork() {
        if (host() != null) {
            host().showNoNetwork();
        }
    }
}

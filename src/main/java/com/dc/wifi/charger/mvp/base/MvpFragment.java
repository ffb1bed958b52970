package com.dc.wifi.charger.mvp.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dc.wifi.charger.util.dialog.WaitDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the fragment screens, as BaseActivity is for activities: inflates getLayoutId(), binds
 * it with ButterKnife, creates the presenter and then calls initView(). WaitDialog shows while a
 * request runs; any result hides it and ends a refresh. The presenter goes with the view.
 */
public abstract class MvpFragment<P extends BasePresenter> extends Fragment implements BaseView {

    protected P presenter;
    protected Activity activity;
    private Unbinder unbinder;
    private WaitDialog waitDialog;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract P createPresenter();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so the dialog can be built on the activity. The cast fails if the context is not an
        // Activity.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before createPresenter and initView, so both can use the bound fields. The
        // unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        presenter = createPresenter();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views and the presenter both exist here.
        initView();
    }

    @Override
    public void showLoading(String msg) {
        // activity is null before onAttach, and a finishing activity cannot show the dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (waitDialog == null) {
            waitDialog = new WaitDialog(activity);
        }
        waitDialog.show();
        waitDialog.setMessage(msg);
    }

    public void hideLoading() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Called when a request has ended; screens with a refresh layout finish the refresh here.
     */
    public void onRefreshFinished() {
    }

    /**
     * Every result, success or not, ends both the loading display and any refresh.
     */
    @Override
    public void showContent() {
        hideLoading();
        onRefreshFinished();
    }

    @Override
    public void showError() {
        hideLoading();
        onRefreshFinished();
    }

    @Override
    public void showEmpty() {
        hideLoading();
        onRefreshFinished();
    }

    @Override
    public void showNoNetwork() {
        hideLoading();
        onRefreshFinished();
    }

    @Override
    public void onDestroyView() {
        // The dialog goes first. The presenter is detached next, before the ButterKnife bindings
        // are cleared.
        hideLoading();
        if (presenter != null) {
            presenter.detach();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }
}

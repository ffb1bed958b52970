package com.dc.wifi.charger.mvp.view.me.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.blankj.utilcode.util.ActivityUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.HostedFragment;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.history.activity.HistoryActivity;
import com.dc.wifi.charger.mvp.view.me.activity.FeedBackActivity;
import com.dc.wifi.charger.mvp.view.me.activity.ChargerListActivity;
import com.dc.wifi.charger.mvp.view.me.interf.IMe;
import com.dc.wifi.charger.mvp.view.me.presenter.MePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "me" page of MainActivity: the number of stored chargers (a tap opens their list), the way on
 * to the charge history and feedback, the demo charger and logout. Loading and error states are shown by the hosting activity.
 */
public class MeFragment extends HostedFragment implements IMe {

    private MePresenter presenter;
    private TextView chargerCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        chargerCount = view.findViewById(R.id.charger_count);
        presenter = new MePresenter(this);
        view.findViewById(R.id.my_chargers).setOnClickListener(v -> ActivityUtils.startActivity(ChargerListActivity.class));
        view.findViewById(R.id.charge_history).setOnClickListener(v -> ActivityUtils.startActivity(HistoryActivity.class));
        view.findViewById(R.id.feedback).setOnClickListener(v -> ActivityUtils.startActivity(FeedBackActivity.class));
        view.findViewById(R.id.add_demo).setOnClickListener(v -> presenter.deviceAdd());
        view.findViewById(R.id.logout).setOnClickListener(v -> presenter.logout());
        // Registered before the first count, so a change posted meanwhile still updates it.
        EventBus.getDefault().register(this);
        presenter.getChargerList();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered and detached in onDestroyView, mirroring onCreateView, so no callback
        // reaches a destroyed view.
        EventBus.getDefault().unregister(this);
        presenter.detach();
        super.onDestroyView();
    }

    /** The count follows the stored list: changed (7) or a charger removed (8). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // A rename (6) does not change the count, so it is ignored here.
        if (event.type == 7 || event.type == 8) {
            presenter.getChargerList();
        }
    }

    @Override
    public void getChargerSize(int count) {
        chargerCount.setText(String.valueOf(count));
    }
}

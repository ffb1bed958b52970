/*
 * Shows the selected charger and its latest battery, charging and cranking test as four lines of
 * text. onCreateView builds the views and four presenters and registers the fragment on the
 * EventBus. Each resume, and each event 5, calls load. load asks every presenter for its data, and
 * the presenters answer through the four ITest, IBatteryTest, ICharging and ICrank callbacks, each
 * of which sets one TextView. onDestroyView undoes the registration and detaches the presenters.
 */
package com.dc.wifi.charger.mvp.view.test.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.HostedFragment;
import com.dc.wifi.charger.mvp.model.BatteryTestBean;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.ChargingTestBean;
import com.dc.wifi.charger.mvp.model.CrankTestBean;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.history.activity.BatteryDetailActivity;
import com.dc.wifi.charger.mvp.view.history.activity.ChargingDetailActivity;
import com.dc.wifi.charger.mvp.view.history.activity.CrankDetailActivity;
import com.dc.wifi.charger.mvp.view.history.activity.TestHistoryActivity;
import com.dc.wifi.charger.mvp.view.test.interf.IBatteryTest;
import com.dc.wifi.charger.mvp.view.test.interf.ICharging;
import com.dc.wifi.charger.mvp.view.test.interf.ICrank;
import com.dc.wifi.charger.mvp.view.test.interf.ITest;
import com.dc.wifi.charger.mvp.view.test.presenter.BatteryTestPresenter;
import com.dc.wifi.charger.mvp.view.test.presenter.ChargingPresenter;
import com.dc.wifi.charger.mvp.view.test.presenter.CrankPresenter;
import com.dc.wifi.charger.mvp.view.test.presenter.TestPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The test page of MainActivity: the selected charger (the one under "last_mac") and its latest
 * battery, charging and cranking test, the stored ones first, then the server's; a kind the
 * charger has no test of says so. The page loads again when it comes back and when another
 * charger is selected (event 5), and leads on to the test history. Loading and its end are shown
 * by the hosting screen when it is a BaseView (a BaseActivity).
 */
public class TestFragment extends HostedFragment implements ITest, IBatteryTest, ICharging, ICrank {

    /**
     * Each presenter is given this fragment as its view in onCreateView and is detached in
     * onDestroyView, so none is null between those two calls.
     */
    private TestPresenter testPresenter;
    private BatteryTestPresenter batteryPresenter;
    private ChargingPresenter chargingPresenter;
    private CrankPresenter crankPresenter;
    /**
     * Written only by the presenter callbacks below; the latest callback for a line overwrites
     * what an earlier one set.
     */
    private TextView charger;
    private TextView batteryTest;
    private TextView chargingTest;
    private TextView crankTest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        charger = view.findViewById(R.id.charger);
        batteryTest = view.findViewById(R.id.battery_test);
        chargingTest = view.findViewById(R.id.charging_test);
        crankTest = view.findViewById(R.id.crank_test);
        view.findViewById(R.id.test_history).setOnClickListener(v -> startActivity(new Intent(requireContext(), TestHistoryActivity.class)));
        testPresenter = new TestPresenter(this);
        batteryPresenter = new BatteryTestPresenter(this);
        chargingPresenter = new ChargingPresenter(this);
        crankPresenter = new CrankPresenter(this);
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice, so a recreated view relies on that unregister having run.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreateView, so the presenters exist whenever load runs.
        load();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before detaching keeps an event 5 from calling load on detached
        // presenters.
        EventBus.getDefault().unregister(this);
        testPresenter.detach();
        batteryPresenter.detach();
        chargingPresenter.detach();
        crankPresenter.detach();
        super.onDestroyView();
    }

    private void load() {
        // For each kind of test, the stored query is made before the server query; whichever
        // result arrives later is the one left on screen.
        testPresenter.getChargerInfo();
        batteryPresenter.getLastBatteryTest();
        batteryPresenter.getLastBatteryTestNet();
        chargingPresenter.getLastChargingTest();
        chargingPresenter.getLastChargingTestNet();
        crankPresenter.getLastCrankTest();
        crankPresenter.getLastCrankTestNet();
    }

    /** Another charger was selected (5): its tests replace those shown. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // Events of every other type posted on the bus are ignored here.
        if (event.type == 5) {
            load();
        }
    }

    @Override
    public void getChargerInfo(ChargerInfo chargerInfo) {
        // A null charger shows the no_charger string; otherwise the nickname and mac, joined by
        // two spaces, e.g. "Garage  AA:BB:CC:DD:EE:FF".
        charger.setText(chargerInfo == null ? getString(R.string.no_charger) : chargerInfo.getNickName() + "  " + chargerInfo.getMac());
    }

    @Override
    public void getBatteryTest(BatteryTestBean test) {
        // requireContext throws if the fragment is no longer attached, so this callback must
        // arrive while it is.
        batteryTest.setText(test == null ? getString(R.string.no_battery_test) : BatteryDetailActivity.values(requireContext(), test));
    }

    @Override
    public void getCharging(ChargingTestBean test) {
        // A null test shows no_charging_test; otherwise ChargingDetailActivity.values formats it.
        chargingTest.setText(test == null ? getString(R.string.no_charging_test) : ChargingDetailActivity.values(requireContext(), test));
    }

    @Override
    public void getCrank(CrankTestBean test) {
        // Same rule as the other kinds: null gives no_crank_test, otherwise
        // CrankDetailActivity.values formats the test.
        crankTest.setText(test == null ? getString(R.string.no_crank_test) : CrankDetailActivity.values(requireContext(), test));
    }
}

/*
 * Shows one charger's battery and charging state, and turns user actions into charger commands
 * posted on the EventBus. At start the presenter loads the stored charger, bindChargerInfo shows
 * it, and the last charging record is requested; while the charger is offline, getLastCharger
 * fills the screen from that record. Live data (event 3) goes through bindRealData, which redraws
 * the screen by device status and sets chargeType from the reported btype. Start, stop, current,
 * mode and activation changes become SendChargerBean messages on event type 4, and most show a
 * loading spinner that an RxJava timer hides. The fields chargerInfo, chargeType, realDataNet,
 * historyBean and the selected states of batteryNet, chargerTv and activationSwitch are shared
 * between these paths and decide what each click does.
 */
package com.dc.wifi.charger.mvp.view.charger.frag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.MvpFragment;
import com.dc.wifi.charger.mvp.main.activity.MainActivity;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.model.PickerBean;
import com.dc.wifi.charger.mvp.model.RealData;
import com.dc.wifi.charger.mvp.model.RealDataNet;
import com.dc.wifi.charger.mvp.model.SendChargerBean;
import com.dc.wifi.charger.mvp.model.StatusBean;
import com.dc.wifi.charger.mvp.model.TypeBean;
import com.dc.wifi.charger.mvp.view.charger.activity.ChargeStepDetailActivity;
import com.dc.wifi.charger.mvp.view.charger.activity.ChargeStepDetailActivity2;
import com.dc.wifi.charger.mvp.view.charger.interf.ICharger;
import com.dc.wifi.charger.mvp.view.charger.presenter.ChargerPresenter;
import com.dc.wifi.charger.util.TimeUtils;
import com.dc.wifi.charger.util.Utils;
import com.dc.wifi.charger.util.dialog.ConfirmDialog;
import com.dc.wifi.charger.util.recycler.SpaceItemDecoration;
import com.dc.wifi.charger.util.view.ChargerStepView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ButterKnife binds the views below from R.layout.fragment_charger; the presenter built in
 * createPresenter is held by the base class as presenter.
 */
public class ChargerFragment extends MvpFragment<ChargerPresenter> implements ICharger {

    /**
     * Pull-to-refresh container; its animation is ended in getLastCharger and onRefreshFinished,
     * or at once when no charger is bound.
     */
    @BindView(R.id.refresh)
    public SmartRefreshLayout refresh;
    @BindView(R.id.battery_img)
    public ImageView batteryImg;
    @BindView(R.id.battery_name)
    public TextView batteryName;
    @BindView(R.id.battery_type)
    public TextView batteryType;
    @BindView(R.id.battery_electric)
    public TextView batteryElectric;
    @BindView(R.id.charger_tv)
    public TextView chargerTv;
    /**
     * Step indicator: set to 0 when idle, offline or in error, and to the reported stage while
     * charging or when history is shown; a tap on it opens the step detail.
     */
    @BindView(R.id.charger_step)
    public ChargerStepView chargerStep;
    @BindView(R.id.charger_time)
    public TextView chargerTime;
    @BindView(R.id.charger_cap)
    public TextView chargerCap;
    @BindView(R.id.battery_power_icon)
    public ImageView batteryPowerIcon;
    /**
     * Battery percentage label; bindRealData hides it and shows compute instead when soc_show is
     * 3.
     */
    @BindView(R.id.battery_power)
    public TextView batteryPower;
    /**
     * Shown in place of batteryPower only while soc_show is 3, and hidden in every other case and
     * when history is drawn.
     */
    @BindView(R.id.compute)
    public TextView compute;
    @BindView(R.id.battery_real_voltage)
    public TextView batteryRealVoltage;
    @BindView(R.id.battery_real_electric)
    public TextView batteryRealElectric;
    @BindView(R.id.step_detail)
    public TextView stepDetail;
    @BindView(R.id.full_tv)
    public TextView fullTv;
    @BindView(R.id.battery_light_icon)
    public ImageView batteryLightIcon;
    /**
     * End time of the history record; visible only while history is drawn, and hidden by
     * resetDisconnectedState and bindRealData.
     */
    @BindView(R.id.test_time)
    public TextView testTime;
    /**
     * Its selected state is the screen's online flag: the start button refuses to act without it,
     * and step_detail uses it to choose between the live and history detail screens.
     */
    @BindView(R.id.battery_net)
    public TextView batteryNet;
    /**
     * Selected means activation is on; every command that sends chargeType adds 2 to it while this
     * is selected, except the one that turns activation off.
     */
    @BindView(R.id.activation_switch)
    public ImageView activationSwitch;
    /**
     * Shown only for battery types above 4, which is the same split that showModePicker uses for
     * its second list.
     */
    @BindView(R.id.current_ll)
    public LinearLayoutCompat current_ll;

    /**
     * Null until the presenter answers; most click handlers and senders read its MAC without a
     * null check, so the controls they use stay disabled until a charger is bound.
     */
    public ChargerInfo chargerInfo;
    /**
     * Holds whichever current or mode picker was opened last; the activation confirm and
     * onDestroyView dismiss it if it is showing.
     */
    public Dialog pickerDialog;
    /**
     * Base charge mode without the activation offset. For example, a reported btype of 7 stores 5,
     * and sending with activation on turns it back into 7.
     */
    public int chargeType;
    /**
     * Only the latest spinner timer is kept; onDestroyView disposes it, and so does the offline
     * branch of event 2, which also hides the spinner.
     */
    public Disposable timerDisposable;
    public ConfirmDialog tipDialog;
    /**
     * True once a history reply has been handled and false after live data or a reset; while it is
     * true, repeated offline events do not request history again.
     */
    public boolean historyShown;
    /**
     * Kept so the charging check in the start button and the live step-detail screen can read the
     * latest state.
     */
    public RealDataNet realDataNet; // 保存最新设备详情
    /**
     * Last history reply, possibly null; it is handed to the offline step-detail screen as is.
     */
    public HistoryBean historyBean;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_charger;
    }

    @Override
    public void initView() {
        // The reply comes back through getChargerInfo, which binds the charger and starts the
        // history request.
        presenter.getChargerInfo();

        // Makes a tap anywhere on the step view behave like the detail link below it.
        chargerStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepDetail.performClick();
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh only reloads history, and only when a device is bound. Without
                // one, the refresh ends at once.
                if (chargerInfo != null) {
                    presenter.getLastCharger(chargerInfo.getMac());
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
        // Events reach onMsgEvent only after this; onDestroyView and event 19 unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void getChargerInfo(ChargerInfo chargerInfo) {
        // Presenter callback; event type 5 also leads here, so a newly chosen charger goes through
        // the same binding path.
        bindChargerInfo(chargerInfo);
    }

    @Override
    public ChargerPresenter createPresenter() {
        return new ChargerPresenter(this);
    }

    /**
     * 不足两位时补零
     */
    public final String padZero(long time) {
        // Pads to two digits: 5 gives "05", 42 stays "42", 123 stays "123". Any value with more
        // than one character, including "-5", is returned unchanged.
        String text = String.valueOf(time);
        if (text.length() == 1) {
            return "0" + time;
        } else {
            return text;
        }
    }

    /**
     * Turns activation on after a confirmation; the dialog cannot be cancelled and has one button,
     * so the confirm path is the only way out.
     */
    public final void showActivationDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitleText(getString(R.string.word_temps));
        dialog.setMessage(getString(R.string.msg_39));
        dialog.setConfirmText(getString(R.string.word_right_now));
        dialog.setSingleButton(true);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // A picker left open would send a second setting, so it is closed before the
                // command goes out.
                if (pickerDialog != null && pickerDialog.isShowing()) {
                    pickerDialog.dismiss();
                }
                showLoading(getString(R.string.word_waiting));
                // The label holds a value such as "10A"; the substring below drops the final
                // character, leaving "10".
                String electric = batteryElectric.getText().toString();
                // Sends USET with chargeType + 2, so a base mode of 1 goes out as 3; the MAC is
                // lowercased and stripped of colons. The switch itself changes only when new live
                // data reports the new btype.
                EventBus.getDefault().post(new MsgEvent<>(4, new SendChargerBean("USET", ChargerFragment.this.chargerInfo.getMac().toLowerCase().replaceAll(":", ""),
                        new SendChargerBean.Data(chargeType + 2, electric.substring(0, electric.length() - 1)))));
                // The spinner closes after 500 ms whether or not the charger answered.
                timerDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                hideLoading();
                            }
                        });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 弹出选择的电池类型
     */
    public final void showBatteryTypePicker(int position) {
        // Bottom-sheet dialog with three tabs, each a BatteryTypeFragment for its index; position
        // opens the given tab without animation.
        Dialog dialog = new Dialog(activity, R.style.DialogStyle);
        // Tab titles are taken by tab index, so this array needs at least three entries.
        final String[] titles = getResources().getStringArray(R.array.auto_charger_type_list);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_battery_picker, null);
        view.findViewById(R.id.ll_close).setOnClickListener((v) -> {
            onCloseTabDialog(dialog, v);
        });
        TabLayout tabLayout = view.findViewById(R.id.tablayout);
        ViewPager2 viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int pos) {
                return BatteryTypeFragment.newInstance(pos);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Gives each tab the title at the same index as its page.
        TabLayoutMediator mLayoutMediator =  new TabLayoutMediator(tabLayout, viewPager, (tab, position1) -> {
            setTabTitle(titles, tab, position1);
        });
        mLayoutMediator.attach();
        viewPager.setCurrentItem(position, false);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Detaching on dismiss stops the mediator from following the pager of a dialog that is
        // gone.
        dialog.setOnDismissListener((dialog1) -> {
            detachMediator(mLayoutMediator, dialog1);
        });
        // Same window setup as the other bottom dialogs: full width, content height, at the
        // bottom.
        Window mWindow = dialog.getWindow();
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //设置宽高
        mWindow.setGravity(Gravity.BOTTOM); //设置位置
        dialog.show();
    }

    /**
     * Close-button handler of the type-tab dialog.
     */
    private static void onCloseTabDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Mediator callback; position1 is the tab index from 0 to 2.
     */
    private static void setTabTitle(String[] titles, TabLayout.Tab tab, int position1) {
        tab.setText(titles[position1]);
    }

    /**
     * Dismiss callback that releases the tab-to-pager link.
     */
    private static void detachMediator(TabLayoutMediator mLayoutMediator, DialogInterface dialog1) {
        mLayoutMediator.detach();
    }

    /**
     * 弹出电池类型
     */
    public final void showBatteryTypeList() {
        // Shows a list of eight battery types with name, value and icon; the list only displays
        // and has no click handling.
        Dialog dialog = new Dialog(activity, R.style.DialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_battery_charger_type, null);
        view.findViewById(R.id.ll_close).setOnClickListener((v) -> {
            onCloseTypeDialog(dialog, v);
        });
        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.msg_44);
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        List<TypeBean> list = new ArrayList<>();
        String[] nameList = getResources().getStringArray(R.array.type_title_list);
        String[] valueList = getResources().getStringArray(R.array.type_value_list);
        // Icon order must match the order of type_title_list and type_value_list, since all three
        // are read by the same index.
        int[] imgList = {R.drawable.icon_sjsbcd, R.drawable.icon_cshcd, R.drawable.icon_sydcd, R.drawable.icon_qscdj,
                R.drawable.icon_dltb, R.drawable.icon_dtdj, R.drawable.icon_qyzp, R.drawable.icon_qzgy};
        // The count is fixed at 8, so both string arrays need at least eight entries.
        for (int i = 0; i < 8; i++) {
            list.add(new TypeBean(nameList[i], valueList[i], imgList[i]));
        }
        rv.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(10)));
        // MyAdapt binds name, value and icon for each TypeBean.
        MyAdapt adapt = new MyAdapt(R.layout.item_type_view, list);
        rv.setAdapter(adapt);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window mWindow = dialog.getWindow();
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //设置宽高
        mWindow.setGravity(Gravity.BOTTOM); //设置位置
        dialog.show();
    }

    private static void onCloseTypeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Puts every widget into the placeholder state: empty values, step 0, start disabled and the
     * settings controls disabled and dimmed to 0.6. bindChargerInfo calls it first, so a null
     * charger leaves the screen in this state.
     */
    public final void resetDisconnectedState() {
        batteryNet.setSelected(false);
        batteryNet.setText(R.string.wangluomeijiance);
        testTime.setVisibility(View.GONE);
        // Cleared so the next offline event requests history again.
        historyShown = false;
        chargerTv.setEnabled(false);
        fullTv.setVisibility(View.GONE);
        chargerTv.setText(R.string.word_start);
        SpanUtils.with(batteryPower)
                .append(getString(R.string.word_empty))
                .setFontSize(40, true)
                .setBold()
                .append(" %")
                .setFontSize(25, true)
                .create();
        // -1 is what the code passes wherever no battery level is known, as bindRealData does for
        // an unknown level.
        batteryPowerIcon.setImageResource(Utils.getPowerIcon(-1));
        batteryLightIcon.setVisibility(View.GONE);
        SpanUtils.with(batteryRealVoltage)
                .append(getString(R.string.word_empty))
                .setFontSize(28, true)
                .setBold()
                .append(" V")
                .setFontSize(14, true)
                .create();
        chargerTime.setText(R.string.word_empty);
        SpanUtils.with(chargerCap)
                .append(getString(R.string.word_empty))
                .setFontSize(20, true)
                .append(" Ah")
                .setFontSize(20, true)
                .create();
        SpanUtils.with(batteryRealElectric)
                .append(getString(R.string.word_empty))
                .setFontSize(28, true)
                .setBold()
                .append(" A")
                .setFontSize(14, true)
                .create();
        // Settings stay locked until live data with status 0, 1 or 3 enables them.
        chargerStep.setStep(0);
        activationSwitch.setSelected(false);
        activationSwitch.setEnabled(false);
        batteryType.setEnabled(false);
        batteryElectric.setEnabled(false);
        activationSwitch.setAlpha(0.6f);
        batteryType.setAlpha(0.6f);
        batteryElectric.setAlpha(0.6f);
    }

    @Override
    public void onDestroyView() {
        // The dialogs and the timer were created against this view; closing and disposing them
        // here keeps them from acting after the view is gone.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        super.onDestroyView();
        // Unregistered after super.onDestroyView(), so events can still arrive during the base
        // teardown.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the handlers can touch views directly; event.type selects
     * the case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.type) {
            case 2:
                // 设备在线离线
                HashMap<String, StatusBean> statusMap = (HashMap<String, StatusBean>) event.data;
                if (chargerInfo != null && statusMap.containsKey(chargerInfo.getMac())) {
                    StatusBean statusBean = statusMap.get(chargerInfo.getMac());
                    if (statusBean == null) {
                        return;
                    }
                    boolean isConnect = statusBean.isConnected();
                    batteryNet.setSelected(isConnect);
                    batteryNet.setText(isConnect ? getString(R.string.msg_19) : getString(R.string.wangluomeijiance));
                    // On losing the connection, the warning dialog closes, start and the settings
                    // are locked, history is loaded if not shown yet, and a pending spinner is
                    // cancelled.
                    if (!isConnect) {
                        if (tipDialog != null && tipDialog.isShowing()) {
                            tipDialog.dismiss();
                        }
                        chargerTv.setEnabled(false);
                        fullTv.setVisibility(View.GONE);
                        chargerTv.setText(R.string.word_start);
                        activationSwitch.setAlpha(0.6f);
                        batteryType.setAlpha(0.6f);
                        batteryElectric.setAlpha(0.6f);
                        activationSwitch.setEnabled(false);
                        batteryType.setEnabled(false);
                        batteryElectric.setEnabled(false);
                        // Repeated offline events would otherwise request history again and again.
                        if (!historyShown) {
                            presenter.getLastCharger(chargerInfo.getMac());
                        }
                        // hideLoading runs only if a timer was still pending, that is, only while
                        // a spinner may be showing.
                        if (timerDisposable != null && !timerDisposable.isDisposed()) {
                            timerDisposable.dispose();
                            hideLoading();
                        }
                    }
                }
                break;
            case 3: // 设备详情
                bindRealData((RealDataNet) event.data);
                break;
            // Type 5 reloads the charger the same way initView does.
            case 5: // The selected device changed: load it from "last_mac" as at the start.
                presenter.getChargerInfo();
                break;
            // Type 6 carries a new nickname as a String; the label updates even when no charger is
            // bound.
            case 6:
                String nick = (String) event.data;
                batteryName.setText(nick);
                if (chargerInfo != null) {
                    chargerInfo.setNickName(nick);
                }
                break;
            // Type 18 carries an int and its own MAC; only the value 6 opens the warning, and a
            // second warning while one is open is ignored.
            case 18:
                int forbid = (int) event.data;
                String mac = event.mac;
                if (forbid == 6) {
                    if (tipDialog != null && tipDialog.isShowing()) {
                        return;
                    }
                    tipDialog = new ConfirmDialog(activity);
                    tipDialog.show();
                    tipDialog.setCanceledOnTouchOutside(false);
                    tipDialog.setCancelable(true);
                    tipDialog.setTitleText(getString(R.string.word_temps));
                    tipDialog.setMessage(getString(R.string.msg_45));
                    tipDialog.setIcon(R.drawable.ic_warn);
                    tipDialog.setSingleButton(true);
                    tipDialog.setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The CLOSE command goes on event type 20 and targets the event's MAC,
                            // not chargerInfo's.
                            EventBus.getDefault().post(new MsgEvent<>(20, new SendChargerBean("CLOSE", mac.toLowerCase().replaceAll(":", ""))));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                break;
            // Type 19 stops event delivery to this fragment before its view is destroyed.
            case 19:
                EventBus.getDefault().unregister(this);
                break;
        }
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.battery_type, R.id.activation_switch, R.id.charger_tv,
            R.id.battery_electric, R.id.step_detail, R.id.setting, R.id.btn_setting, R.id.battery_type1,
            R.id.battery_type2})
    public void onViewClicked(View view) {
        // ButterKnife sends clicks on every id listed above to this method.
        switch (view.getId()) {
            case R.id.battery_type:
                showModePicker();
                MobclickAgent.onEvent(activity,"ChargerType");
                break;
            case R.id.activation_switch: // 激活开关
                // Off: the confirm dialog turns activation on. On: USET goes out with the plain
                // chargeType, which turns activation off, so a base mode of 1 is sent as 1 instead
                // of 3.
                if (!activationSwitch.isSelected()) { // 选择激活的弹窗
                    showActivationDialog();
                } else {
                    showLoading(getString(R.string.word_waiting));
                    String electric = batteryElectric.getText().toString();
                    EventBus.getDefault().post(new MsgEvent<>(4, new SendChargerBean("USET", chargerInfo.getMac().toLowerCase().replaceAll(":", ""),
                            new SendChargerBean.Data(chargeType, electric.substring(0, electric.length() - 1)))));
                    timerDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    hideLoading();
                                }
                            });
                }
                break;
            case R.id.charger_tv:
                // 下发启动充电
                if (!batteryNet.isSelected()) {
                    ToastUtils.showShort(R.string.wangluomeijiance);
                    return;
                }
                String type = batteryType.getText().toString();
                String electric = batteryElectric.getText().toString();
                if (TextUtils.isEmpty(type)) {
                    ToastUtils.showShort(R.string.msg_71);
                    return;
                }
                if (TextUtils.isEmpty(electric)) {
                    ToastUtils.showShort(R.string.msg_72);
                    return;
                }
                // chargerTv is selected only in status 2 (charging), so a tap there opens the stop
                // dialog instead of starting.
                if (!chargerTv.isSelected()) { // 未充电状态
                    // Start is refused while soc_show is 3, the state in which compute replaces
                    // the percentage.
                    if (realDataNet != null && realDataNet.getRealData() != null && realDataNet.getRealData().soc_show() == 3) {
                        ToastUtils.showShort(R.string.msg_166);
                        return;
                    }
                    // USRT uses the same activation offset as sendChargeSetting: for example, base
                    // 5 with the switch on and a label of "8A" sends 7 and "8".
                    EventBus.getDefault().post(new MsgEvent<>(4, new SendChargerBean("USRT",
                            chargerInfo.getMac().toLowerCase().replaceAll(":", ""),
                            new SendChargerBean.Data(activationSwitch.isSelected() ? chargeType + 2 : chargeType,
                                    electric.substring(0, electric.length() - 1)))));
                    MobclickAgent.onEvent(activity, "ChargerStart");
                    // Reports the charger's MAC and WiFi name through the presenter when charging
                    // starts.
                    presenter.uploadMacInfo(chargerInfo.getMac(), chargerInfo.getWifiName());
                    showLoading(getString(R.string.word_charging_start));
                    // A shorter 300 ms spinner than the 500 ms used for settings.
                    timerDisposable = Observable.timer(300, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(x -> hideLoading());
                } else {
                    // 停止充电，弹出提示框
                    showStopDialog();
                }
                break;
            case R.id.battery_electric:
                showCurrentPicker();
                MobclickAgent.onEvent(activity, "ChargerCur");
                break;
            case R.id.setting:
                ((MainActivity) activity).onChargerTopClick();
                MobclickAgent.onEvent(activity, "ChargerTop");
                break;
            case R.id.btn_setting:
                showBatteryTypeList();
                break;
            case R.id.step_detail:
                // 进入详情页面
                if (batteryNet.isSelected()) {
                    Intent intent = new Intent(activity, ChargeStepDetailActivity.class);
                    intent.putExtra("realDataNet", realDataNet); // 当前状态
                    ActivityUtils.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, ChargeStepDetailActivity2.class);
                    intent.putExtra("historyBean", historyBean); // 网络断开状态
                    ActivityUtils.startActivity(intent);
                }
                MobclickAgent.onEvent(activity, "ChargerStepDetail");
                break;
            // These two ids open tabs 1 and 2 of the type picker; no id here opens tab 0.
            case R.id.battery_type1: //选择电池类型
                showBatteryTypePicker(1);
                break;
            case R.id.battery_type2:
                showBatteryTypePicker(2);
                break;
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void getLastCharger(HistoryBean bean) {
        // The bean is stored and the refresh ended on every call, including a null reply and the
        // online case.
        historyBean = bean;
        refresh.finishRefresh();
        historyShown = true;
        // While online, live data owns the screen, so the history is stored but not drawn.
        if (batteryNet.isSelected()) {
            return;
        }
        if (bean != null) { // 网络断开，显示历史记录
            testTime.setVisibility(View.VISIBLE);
            testTime.setText(getString(R.string.msg_96, TimeUtils.getyyyyMMddHHmmTime(bean.getEndTimestamp())));
            batteryPowerIcon.setImageResource(Utils.getPowerIcon(bean.getSoc()));
            batteryLightIcon.setVisibility(View.VISIBLE);
            compute.setVisibility(View.GONE);
            batteryPower.setVisibility(View.VISIBLE);
            // The light icon switches to its selected look at 60 percent or more, as in the live
            // charging view.
            batteryLightIcon.setSelected(bean.getSoc() >= 60);
            SpanUtils.with(batteryPower)
                    .append(bean.getSoc() + "")
                    .setFontSize(40, true)
                    .setBold()
                    .append(" %")
                    .setFontSize(25, true)
                    .create();
            SpanUtils.with(batteryRealVoltage)
                    .append(bean.getVolString())
                    .setFontSize(28, true)
                    .setBold()
                    .append(" V")
                    .setFontSize(14, true)
                    .create();
            // At 1 A or more, the current shows as getCurString with "A"; below that, getCur is
            // cut to an int and shown with "mA".
            if (bean.getCurA() >= 1) {
                SpanUtils.with(batteryRealElectric)
                        .append(bean.getCurString())
                        .setFontSize(28, true)
                        .setBold()
                        .append(" A")
                        .setFontSize(14, true)
                        .create();
            } else {
                SpanUtils.with(batteryRealElectric)
                        .append(Float.valueOf(bean.getCur()).intValue() + "")
                        .setFontSize(28, true)
                        .setBold()
                        .append(" mA")
                        .setFontSize(14, true)
                        .create();
            }
            // getTotal is split into hours, minutes and seconds: 3725 gives "01 : 02 : 05".
            chargerTime.setText(padZero(bean.getTotal() / 60 / 60) + " : " + padZero(bean.getTotal() / 60 % 60) + " : " + padZero(bean.getTotal() % 60));
            String chargeCapString;
            // 1000 or more is shown in Ah with one decimal, so 1500 gives "1.5 Ah"; below that,
            // 800 gives "800 mAh". Locale.ENGLISH keeps a dot as the decimal separator.
            if (bean.getChargeCap() >= 1000) {
                float chargeCapAh = bean.getChargeCap() / 1000f;
                chargeCapString = String.format(Locale.ENGLISH, "%.1f Ah", chargeCapAh);
            } else {
                chargeCapString = bean.getChargeCap() + " mAh";
            }
            SpanUtils.with(chargerCap)
                    .append(chargeCapString)
                    .setFontSize(20, true)
                    .create();
            chargerStep.setStep(bean.getStage());
            int btype = bean.getbType();
            // btype 3, 4, 7 and 8 are the values that mark activation as on, the same set checked
            // in bindChargerInfo and bindRealData.
            if (btype == 3 || btype == 4 || btype == 7 || btype == 8) {
                activationSwitch.setSelected(true);
            } else {
                activationSwitch.setSelected(false);
            }
            // History is read-only: start and the settings stay disabled and dimmed.
            chargerTv.setEnabled(false);
            fullTv.setVisibility(View.GONE);
            chargerTv.setText(R.string.word_start);
            activationSwitch.setAlpha(0.6f);
            batteryType.setAlpha(0.6f);
            batteryElectric.setAlpha(0.6f);
            activationSwitch.setEnabled(false);
            batteryType.setEnabled(false);
            batteryElectric.setEnabled(false);
        }
    }

    @Override
    public void onRefreshFinished() {
        super.onRefreshFinished();
        // Also stops the pull-to-refresh animation on top of what the base class does.
        refresh.finishRefresh();
    }

    private void onCloseCurrentDialog(View v) {
        // Close handler of the current picker; it dismisses whatever pickerDialog holds.
        pickerDialog.dismiss();
    }

    /**
     * 电流选择
     */
    public final void showCurrentPicker() {
        // The BC531 model has its own current list; calling equalsIgnoreCase on the literal keeps
        // a null model safe.
        String[] currentValues;
        if (chargerInfo != null && "BC531".equalsIgnoreCase(chargerInfo.getModel())) {
            currentValues = getResources().getStringArray(R.array.e531_picker);
        } else {
            currentValues = getResources().getStringArray(R.array.charger_current_picker);
        }
        // 列表与数组共用存储，数组中的值同样会带上 "A"
        List<String> electricList = Arrays.asList(currentValues);
        for (int i = 0; i < electricList.size(); i++) {
            electricList.set(i, electricList.get(i) + "A");
        }
        pickerDialog = new Dialog(activity, R.style.DialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_charger_electric_picker, null);
        view.findViewById(R.id.ll_close).setOnClickListener(v -> onCloseCurrentDialog(v));
        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.msg_48);
        RecyclerView rv = view.findViewById(R.id.rv);
        // More than four entries caps the list at four rows of 60 dp, so the rest scroll.
        if (electricList.size() > 4) {
            ViewGroup.LayoutParams params = rv.getLayoutParams();
            params.height = SizeUtils.dp2px(60) * 4;
            rv.setLayoutParams(params);
        }
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(10)));

        // Matches the label, such as "10A", against the suffixed values; no match gives -1, which
        // is clamped to 0 so the first row is preselected.
        int currentPosition = electricList.indexOf(batteryElectric.getText().toString());
        currentPosition = Math.max(currentPosition, 0);

        List<PickerBean> list = new ArrayList<>();
        for (int i = 0; i < currentValues.length; i++) {
            // currentValues now carries the "A" suffix, so the rows read like the label.
            list.add(new PickerBean(currentValues[i], i == currentPosition));
        }
        PickerAdapt adapt = new PickerAdapt(list);
        // Single choice: tapping the selected row does nothing; otherwise all rows are cleared and
        // the tapped one selected.
        adapt.setOnItemClickListener((adapter, v, position) -> {
            List<PickerBean> list1 = adapt.getData();
            PickerBean item = list1.get(position);
            if (item.isSelected()) {
                return;
            }
            for (PickerBean pickerBean : list1) {
                pickerBean.setSelected(false);
            }
            item.setSelected(true);
            adapt.notifyDataSetChanged();
        });
        rv.setAdapter(adapt);
        rv.scrollToPosition(currentPosition);
        // Confirm sends the first selected row, or row 0 if none is selected, then closes the
        // picker.
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            int current = 0;
            for (int i = 0; i < adapt.getData().size(); i++) {
                if (adapt.getData().get(i).isSelected()) {
                    current = i;
                    break;
                }
            }
            showLoading(getString(R.string.word_waiting));
            // Sends the chosen current with the current chargeType; sendChargeSetting adds the
            // activation offset and strips the "A".
            sendChargeSetting(chargeType, currentValues[current]);
            timerDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> hideLoading());
            pickerDialog.dismiss();
        });

        pickerDialog.setContentView(view);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.setCancelable(true);
        Window mWindow = pickerDialog.getWindow();
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //设置宽高
        mWindow.setGravity(Gravity.BOTTOM); //设置位置
        pickerDialog.show();
    }

    /**
     * Posts USET. An empty or null electric falls back to the label text; both forms end in "A",
     * which the substring drops. With the switch on, chargeType 5 and "8A" send 7 and "8".
     */
    public final void sendChargeSetting(int chargeType, String electric) {
        if (TextUtils.isEmpty(electric)) {
            electric = batteryElectric.getText().toString();
        }
        EventBus.getDefault().post(new MsgEvent<>(4, new SendChargerBean("USET", chargerInfo.getMac().toLowerCase().replaceAll(":", ""), new SendChargerBean.Data(activationSwitch.isSelected() ? chargeType + 2 : chargeType,
                electric.substring(0, electric.length() - 1)))));
    }

    private void onCloseModeDialog(View v) {
        pickerDialog.dismiss();
    }

    /**
     * 选择类型
     */
    public final void showModePicker() {
        // The same mode names fill two lists: list1 rows carry positions 1, 2, … and list2 rows
        // carry 5, 6, …; the chosen position becomes the new chargeType.
        String[] modes = getResources().getStringArray(R.array.charger_mode_picker);
        List<PickerBean> list1 = new ArrayList<>();
        List<PickerBean> list2 = new ArrayList<>();
        List<String> modeList = Arrays.asList(modes);
        // Row 1 is preselected for chargeType 2 or 6, otherwise row 0; for example, chargeType 6
        // marks list2 row 1, position 6.
        int currentId = chargeType == 2 || chargeType == 6 ? 1 : 0;
        for (int i = 0; i < modeList.size(); i++) {
            String mode = modeList.get(i);
            // Only the list of chargeType's own group (4 or below, or above 4) gets the
            // preselected row.
            list1.add(new PickerBean(mode, chargeType <= 4 && currentId == i, i + 1));
            list2.add(new PickerBean(mode, chargeType > 4 && currentId == i, i + 5));
        }
        pickerDialog = new Dialog(activity, R.style.DialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_charger_mode_picker, null);
        view.findViewById(R.id.ll_close).setOnClickListener((v) -> {
            onCloseModeDialog(v);
        });
        RadioGroup group = view.findViewById(R.id.radiogroup);
        RadioButton rb_current = view.findViewById(R.id.lc);
        RadioButton rb_power = view.findViewById(R.id.eg);
        // Checked before the change listener is attached, so this does not swap the adapter data;
        // the adapter starts on the matching list at the line below.
        if (chargeType <= 4) {
            rb_power.setChecked(true);
        } else {
            rb_current.setChecked(true);
        }

        RecyclerView rv = view.findViewById(R.id.rv);
        if (modeList.size() > 4) {
            ViewGroup.LayoutParams params = rv.getLayoutParams();
            params.height = SizeUtils.dp2px(60) * 4;
            rv.setLayoutParams(params);
        }
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(10)));
        PickerAdapt adapt = new PickerAdapt(chargeType <= 4 ? list1 : list2);
        adapt.setOnItemClickListener((adapter, v, position) -> {
            List<PickerBean> list = adapt.getData();
            PickerBean item = list.get(position);
            if (item.isSelected()) {
                return;
            }
            // Both lists are cleared so that only one row across the two groups stays selected.
            for (PickerBean pickerBean : list1) {
                pickerBean.setSelected(false);
            }
            for (PickerBean pickerBean : list2) {
                pickerBean.setSelected(false);
            }

            item.setSelected(true);
            adapt.notifyDataSetChanged();
        });
        rv.setAdapter(adapt);
        // The radio buttons swap which list the adapter shows; selections already made are kept.
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            switch (checkedId) {
                case R.id.eg:
                    adapt.setNewData(list1);
                    break;
                case R.id.lc:
                    adapt.setNewData(list2);
                    break;
            }
        });
        // Takes the first selected row of the shown list, or 0, and reads its position from the
        // list that matches the checked button: lc with row 1 gives chargeType 6.
        view.findViewById(R.id.confirm).setOnClickListener((v) -> {
            int current = 0;
            for (int i = 0; i < adapt.getData().size(); i++) {
                if (adapt.getData().get(i).isSelected()) {
                    current = i;
                    break;
                }
            }
            if (rb_current.isChecked()) {
                chargeType = list2.get(current).getPosition();
            } else {
                chargeType = list1.get(current).getPosition();
            }
            showLoading(getString(R.string.word_waiting));
            // A null current makes sendChargeSetting reuse the label's current.
            sendChargeSetting(chargeType, null);
            timerDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> hideLoading());
            pickerDialog.dismiss();
        });

        pickerDialog.setContentView(view);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.setCancelable(true);
        Window mWindow = pickerDialog.getWindow();
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //设置宽高
        mWindow.setGravity(Gravity.BOTTOM); //设置位置
        pickerDialog.show();
    }

    /**
     * 显示设备详情
     */
    @SuppressLint("SetTextI18n")
    public final void bindChargerInfo(ChargerInfo chargerInfo) {
        // The reset runs before the null check, so a null charger leaves the placeholder state.
        this.chargerInfo = chargerInfo;
        resetDisconnectedState();
        if (chargerInfo != null) {
            // History fills the screen until live data arrives or the charger is found online.
            presenter.getLastCharger(chargerInfo.getMac());
            Glide.with(activity)
                    .load(chargerInfo.getImg())
                    .placeholder(chargerInfo.is802() ? R.drawable.icon_battery_h : R.drawable.icon_battery)
                    .into(batteryImg);
            batteryName.setText(chargerInfo.getNickName());
            // With no stored btype, 1 is used, so the activation switch below ends up off.
            int btype = 1;
            if (chargerInfo.getBtype() != null) {
                btype = Integer.parseInt(chargerInfo.getBtype());
                batteryType.setText(Utils.getTypeString(btype));
                // Activated types map back to a base mode: 7 gives chargeType 5, 3 gives 1; other
                // types such as 2 are used as they are.
                if (btype == 3 || btype == 4 || btype == 7 || btype == 8) {
                    chargeType = btype - 2;
                } else {
                    chargeType = btype;
                }
                current_ll.setVisibility(btype <= 4 ? View.GONE : View.VISIBLE);
            } else {
                batteryType.setText(null);
            }
            if (chargerInfo.getSetCur() != null) {
                // The "A" suffix is needed because every sender strips the final character of this
                // label.
                batteryElectric.setText(chargerInfo.getSetCur() + "A");
            } else {
                batteryElectric.setText(null);
            }
            if (btype == 3 || btype == 4 || btype == 7 || btype == 8) {
                activationSwitch.setSelected(true);
            } else {
                activationSwitch.setSelected(false);
            }
            // A charger already online sends no new status, so its state is read from the service.
            boolean isConnect = Utils.getWifiStatus(chargerInfo.getMac());
            batteryNet.setSelected(isConnect);
            batteryNet.setText(isConnect ? getString(R.string.msg_19) : getString(R.string.wangluomeijiance));
        }
    }


    /**
     * 显示实时数据
     */
    @SuppressLint("SetTextI18n")
    public final void bindRealData(RealDataNet realDataNet) {
        // Live data replaces history: the history time is hidden and historyShown cleared so a
        // later offline event reloads history.
        this.realDataNet = realDataNet;
        testTime.setVisibility(View.GONE);
        historyShown = false;
        // A null value keeps the current display.
        if (realDataNet != null) {
            RealData realData = realDataNet.getRealData();
            // Same btype-to-chargeType mapping as bindChargerInfo, so later commands use the
            // charger's reported mode.
            int btype = realData.getBtype();
            if (btype == 3 || btype == 4 || btype == 7 || btype == 8) {
                chargeType = btype - 2;
            } else {
                chargeType = btype;
            }
            String soc;
            // soc_show 1 shows the number, 3 shows a fixed string with compute instead of
            // batteryPower, and 0 or any other value shows "--".
            if (realData.soc_show() == 0) {
                soc = "--";
                compute.setVisibility(View.GONE);
                batteryPower.setVisibility(View.VISIBLE);
            } else if (realData.soc_show() == 1) {
                soc = realData.getSoc() + "";
                compute.setVisibility(View.GONE);
                batteryPower.setVisibility(View.VISIBLE);
            } else if (realData.soc_show() == 3) {
                soc = getString(R.string.fffffff);
                compute.setVisibility(View.VISIBLE);
                batteryPower.setVisibility(View.GONE);
            } else {
                soc = "--";
                compute.setVisibility(View.GONE);
                batteryPower.setVisibility(View.VISIBLE);
            }
            // Status picks the layout; values other than 0 to 3 change nothing below.
            int status = realDataNet.getStatus();
            switch (status) {
                case 0: // 离线状态
                    // The settings stay enabled and the start button disabled in this state.
                    chargerTv.setEnabled(false);
                    fullTv.setVisibility(View.GONE);
                    chargerTv.setText(R.string.wulianjie);
                    batteryPowerIcon.setImageResource(Utils.getPowerIcon(-1));
                    batteryLightIcon.setVisibility(View.GONE);
                    SpanUtils.with(batteryPower)
                            .append(soc)
                            .setFontSize(40, true)
                            .setBold()
                            .append(" %")
                            .setFontSize(25, true)
                            .create();
                    SpanUtils.with(batteryRealVoltage)
                            .append(getString(R.string.word_empty))
                            .setFontSize(28, true)
                            .setBold()
                            .append(" V")
                            .setFontSize(14, true)
                            .create();
                    SpanUtils.with(batteryRealElectric)
                            .append(getString(R.string.word_empty))
                            .setFontSize(28, true)
                            .setBold()
                            .append(" A")
                            .setFontSize(14, true)
                            .create();
                    chargerTime.setText(R.string.word_empty);
                    SpanUtils.with(chargerCap)
                            .append(getString(R.string.word_empty))
                            .setFontSize(20, true)
                            .append(" Ah")
                            .setFontSize(20, true)
                            .create();
                    if (btype == 3 || btype == 4 || btype == 7 || btype == 8) {
                        activationSwitch.setSelected(true);
                    } else {
                        activationSwitch.setSelected(false);
                    }
                    chargerStep.setStep(0);
                    activationSwitch.setEnabled(true);
                    batteryType.setEnabled(true);
                    batteryElectric.setEnabled(true);
                    activationSwitch.setAlpha(1f);
                    batteryType.setAlpha(1f);
                    batteryElectric.setAlpha(1f);
                    batteryType.setText(Utils.getTypeString(realData.getBtype()));
                    batteryElectric.setText(realData.getSetcur() + "A");
                    current_ll.setVisibility(btype > 4 ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    // 待机状态
                    chargerTv.setEnabled(true);
                    chargerTv.setSelected(false);
                    fullTv.setVisibility(View.GONE);
                    chargerTv.setText(R.string.msg_46);
                    batteryPowerIcon.setImageResource(Utils.getPowerIcon(realData.soc_show() == 1 ? realData.getSoc() : -1));
                    batteryLightIcon.setVisibility(View.GONE);
                    SpanUtils.with(batteryPower)
                            .append(soc)
                            .setFontSize(40, true)
                            .setBold()
                            .append(" %")
                            .setFontSize(25, true)
                            .create();
                    SpanUtils.with(batteryRealVoltage)
                            .append(realData.getVolString())
                            .setFontSize(28, true)
                            .setBold()
                            .append(" V")
                            .setFontSize(14, true)
                            .create();
                    SpanUtils.with(batteryRealElectric)
                            .append(getString(R.string.word_empty))
                            .setFontSize(28, true)
                            .setBold()
                            .append(" A")
                            .setFontSize(14, true)
                            .create();
                    chargerTime.setText(R.string.word_empty);
                    SpanUtils.with(chargerCap)
                            .append(getString(R.string.word_empty))
                            .setFontSize(20, true)
                            .append(" Ah")
                            .setFontSize(20, true)
                            .create();
                    if (btype == 3 || btype == 4 || btype == 7 || btype == 8) {
                        activationSwitch.setSelected(true);
                    } else {
                        activationSwitch.setSelected(false);
                    }
                    chargerStep.setStep(0);
                    activationSwitch.setEnabled(true);
                    batteryType.setEnabled(true);
                    batteryElectric.setEnabled(true);
                    activationSwitch.setAlpha(1f);
                    batteryType.setAlpha(1f);
                    batteryElectric.setAlpha(1f);
                    batteryType.setText(Utils.getTypeString(realData.getBtype()));
                    batteryElectric.setText(realData.getSetcur() + "A");
                    current_ll.setVisibility(btype > 4 ? View.VISIBLE : View.GONE);
                    break;
                case 2:
                    // 充电状态
                    chargerTv.setText(getString(R.string.word_stop));
                    chargerTv.setEnabled(true);
                    chargerTv.setSelected(true);
                    // Stages 7 and 8 each show their own label in fullTv; any other stage hides
                    // it.
                    if (realData.getStage() == 7) {
                        fullTv.setText(R.string.word_checking);
                        fullTv.setVisibility(View.VISIBLE);
                    } else if (realData.getStage() == 8) {
                        fullTv.setText(R.string.word_stop_checking);
                        fullTv.setVisibility(View.VISIBLE);
                    } else {
                        fullTv.setVisibility(View.GONE);
                    }


                    batteryPowerIcon.setImageResource(Utils.getPowerIcon(realData.soc_show() == 1 ? realData.getSoc() : -1));
                    batteryLightIcon.setVisibility(View.VISIBLE);
                    // Same 60 percent threshold as in the history view.
                    batteryLightIcon.setSelected(realData.getSoc() >= 60);
                    SpanUtils.with(batteryPower)
                            .append(soc)
                            .setFontSize(40, true)
                            .setBold()
                            .append(" %")
                            .setFontSize(25, true)
                            .create();
                    SpanUtils.with(batteryRealVoltage)
                            .append(realData.getVolString())
                            .setFontSize(28, true)
                            .setBold()
                            .append(" V")
                            .setFontSize(14, true)
                            .create();
                    if (realData.getCurA() >= 1) {
                        SpanUtils.with(batteryRealElectric)
                                .append(realData.getCurString())
                                .setFontSize(28, true)
                                .setBold()
                                .append(" A")
                                .setFontSize(14, true)
                                .create();
                    } else {
                        // 小于1A，换算为毫安
                        SpanUtils.with(batteryRealElectric)
                                .append(Float.valueOf(realData.getCur()).intValue() + "")
                                .setFontSize(28, true)
                                .setBold()
                                .append(" mA")
                                .setFontSize(14, true)
                                .create();
                    }
                    // Same hours : minutes : seconds split as in getLastCharger.
                    chargerTime.setText(padZero(realData.getTotal() / 60 / 60) + " : " + padZero(realData.getTotal() / 60 % 60) + " : " + padZero(realData.getTotal() % 60));
                    String chargeCapString;
                    // Same Ah/mAh rule as in getLastCharger: 2300 gives "2.3 Ah".
                    if (realData.getChargecap() >= 1000) {
                        float chargeCapAh = realData.getChargecap() / 1000f;
                        chargeCapString = String.format(Locale.ENGLISH, "%.1f Ah", chargeCapAh);
                    } else {
                        chargeCapString = realData.getChargecap() + " mAh";
                    }
                    SpanUtils.with(chargerCap)
                            .append(chargeCapString)
                            .setFontSize(20, true)
                            .create();
                    chargerStep.setStep(realData.getStage());
                    if (btype == 3 || btype == 4 || btype == 7 || btype == 8) {
                        activationSwitch.setSelected(true);
                    } else {
                        activationSwitch.setSelected(false);
                    }


                    activationSwitch.setEnabled(false);
                    batteryType.setEnabled(false);
                    batteryElectric.setEnabled(false);
                    activationSwitch.setAlpha(0.6f);
                    batteryType.setAlpha(0.6f);
                    batteryElectric.setAlpha(0.6f);
                    batteryType.setText(Utils.getTypeString(realData.getBtype()));
                    batteryElectric.setText(realData.getSetcur() + "A");
                    current_ll.setVisibility(btype > 4 ? View.VISIBLE : View.GONE);
                    break;
                case 3:
                    // 异常
                    chargerTv.setEnabled(false);
                    fullTv.setVisibility(View.GONE);
                    chargerTv.setText(R.string.msg_45);
                    batteryPowerIcon.setImageResource(Utils.getPowerIcon(realData.soc_show() == 1 ? realData.getSoc() : -1));
                    batteryLightIcon.setVisibility(View.GONE);
                    SpanUtils.with(batteryPower)
                            .append(soc)
                            .setFontSize(40, true)
                            .setBold()
                            .append(" %")
                            .setFontSize(25, true)
                            .create();
                    SpanUtils.with(batteryRealVoltage)
                            .append(realData.getVolString())
                            .setFontSize(28, true)
                            .setBold()
                            .append(" V")
                            .setFontSize(14, true)
                            .create();
                    SpanUtils.with(batteryRealElectric)
                            .append(getString(R.string.word_empty))
                            .setFontSize(28, true)
                            .setBold()
                            .append(" A")
                            .setFontSize(14, true)
                            .create();
                    chargerTime.setText(R.string.word_empty);
                    SpanUtils.with(chargerCap)
                            .append(getString(R.string.word_empty))
                            .setFontSize(20, true)
                            .append(" Ah")
                            .setFontSize(20, true)
                            .create();
                    if (btype == 3 || btype == 4 || btype == 7 || btype == 8) {
                        activationSwitch.setSelected(true);
                    } else {
                        activationSwitch.setSelected(false);
                    }
                    chargerStep.setStep(0);
                    activationSwitch.setEnabled(true);
                    batteryType.setEnabled(true);
                    batteryElectric.setEnabled(true);
                    activationSwitch.setAlpha(1f);
                    batteryType.setAlpha(1f);
                    batteryElectric.setAlpha(1f);
                    batteryType.setText(Utils.getTypeString(realData.getBtype()));
                    batteryElectric.setText(realData.getSetcur() + "A");
                    current_ll.setVisibility(btype > 4 ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    /**
     * Asks before stopping; unlike the activation dialog, this one can be cancelled and the cancel
     * branch does nothing.
     */
    public final void showStopDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.show();
        dialog.setTitleText(getString(R.string.word_temps));
        dialog.setMessage(getString(R.string.msg_47));
        dialog.setConfirmText(getString(R.string.word_stop));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // USTP carries only the MAC, with no data part.
                EventBus.getDefault().post(new MsgEvent<>(4, new SendChargerBean("USTP", chargerInfo.getMac().toLowerCase().replaceAll(":", ""))));
                MobclickAgent.onEvent(activity, "ChargerStop");
                showLoading(getString(R.string.word_charging_start));
                timerDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                hideLoading();
                            }
                        });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Rows for the current and mode pickers; a row's selected state drives the highlight of its
     * value text.
     */
    public static class PickerAdapt extends BaseQuickAdapter<PickerBean, BaseViewHolder> {

        public PickerAdapt(@Nullable List<PickerBean> data) {
            super(R.layout.item_normal_picker, data);
        }

        @Override
        public void convert(BaseViewHolder helper, PickerBean item) {
            TextView textView = helper.getView(R.id.value);
            textView.setText(item.getValue());
            textView.setSelected(item.isSelected());
        }
    }

    /**
     * Rows for the battery type list: name, value and the drawable held in the TypeBean's id.
     */
    public static class MyAdapt extends BaseQuickAdapter<TypeBean, BaseViewHolder> {

        public MyAdapt(int layoutResId, @Nullable List<TypeBean> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, TypeBean item) {
            helper.setText(R.id.name, item.getName())
                    .setText(R.id.value, item.getValue())
                    .setImageResource(R.id.img, item.getId());
        }
    }
}

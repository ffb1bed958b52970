/*
 * Binds the views, connects each control to one SettingsPresenter method, then asks for the
 * settings of the charger named by the extra "mac". Every reply lands in getSettings, which
 * replaces chargerInfo and refills each control without firing its listener, so a refill sends
 * nothing back. Each handler passes the current chargerInfo and its own view, which is how the
 * presenter can put that view back if the server refuses.
 */
package com.dc.wifi.charger.mvp.view.charger.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.view.charger.interf.ISettings;
import com.dc.wifi.charger.mvp.view.charger.presenter.SettingsPresenter;
import com.dc.wifi.charger.util.TimeUtils;
import com.dc.wifi.charger.util.dialog.TipDialog;
import com.dc.wifi.charger.util.view.MySeekBar;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Calendar;

/**
 * Settings of one charger (extra "mac"): shown from the stored copy, then from the server's. Each
 * control sends its change at once; the presenter puts it back if the server refuses.
 */
public class SettingsActivity extends BaseActivity<SettingsPresenter> implements ISettings {

    /**
     * Null until the first getSettings call with data; the content view is made visible only at
     * that point.
     */
    private ChargerInfo chargerInfo;
    private View content;
    private EditText batteryName;
    private SwitchButton dailySwitch;
    private TextView notifyDaily;
    private SwitchButton exceptionSwitch;
    private SwitchButton powerSwitch;
    private TextView powerSet;
    private MySeekBar powerSeekBar;
    private SwitchButton chargerSwitch;
    private TextView chargerSet;
    private MySeekBar chargerSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.charger_settings);
        content = findViewById(R.id.settings_content);
        batteryName = findViewById(R.id.battery_name);
        dailySwitch = findViewById(R.id.daily_switch);
        notifyDaily = findViewById(R.id.notify_daily);
        exceptionSwitch = findViewById(R.id.exception_switch);
        powerSwitch = findViewById(R.id.power_switch);
        powerSet = findViewById(R.id.power_set);
        powerSeekBar = findViewById(R.id.power_seek_bar);
        chargerSwitch = findViewById(R.id.charger_switch);
        chargerSet = findViewById(R.id.charger_set);
        chargerSeekBar = findViewById(R.id.charger_seek_bar);
        presenter = new SettingsPresenter(this);

        // An empty name is ignored. The EditText goes with the request so its text can be
        // restored.
        findViewById(R.id.rename).setOnClickListener(v -> {
            String name = batteryName.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                presenter.deviceReplaceName(chargerInfo, name, batteryName);
            }
        });
        // Fires only on user toggles, because getSettings sets the switch with setCheckedNoEvent.
        dailySwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                presenter.deviceSettingReplaceDailyNotice(chargerInfo, dailySwitch, isChecked));
        notifyDaily.setOnClickListener(v -> showTimePicker());
        exceptionSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                presenter.deviceSettingReplaceAbnormalNotice(chargerInfo, exceptionSwitch, isChecked));
        powerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The seek bar shows or hides as soon as the switch moves, before the server answers.
            powerSeekBar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            presenter.deviceSettingReplacePower(chargerInfo, powerSwitch, powerSeekBar, isChecked);
        });
        chargerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            chargerSeekBar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            presenter.deviceSettingReplaceCharger(chargerInfo, chargerSwitch, chargerSeekBar, isChecked);
        });
        powerSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every step of a drag; nothing is sent until the drag ends.
                powerSet.setText(getString(R.string.low_power_value, progress + "%"));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One request per drag, sent on release with the final progress.
                presenter.deviceSettingReplacePowerSeekBar(chargerInfo, seekBar.getProgress(), powerSeekBar, powerSet);
            }
        });
        chargerSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                chargerSet.setText(getString(R.string.power_settings_value, progress + "%"));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.deviceSettingReplaceChargerSeekBar(chargerInfo, seekBar.getProgress(), chargerSeekBar, chargerSet);
            }
        });
        // Removal always asks for confirmation first.
        findViewById(R.id.remove).setOnClickListener(v -> confirmRemove());

        presenter.getSettings(getIntent().getStringExtra("mac"));
    }

    /** The daily report time: today at the chosen hour and minute, in milliseconds. */
    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens at the stored hour and minute.
        calendar.setTimeInMillis(chargerInfo.getDailyTimestamp());
        new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            // The date comes from today, not from the stored time: choosing 08:30 stores today at
            // 08:30:00.000 in milliseconds.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, hourOfDay);
            today.set(Calendar.MINUTE, minute);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            long dailyTimestamp = today.getTimeInMillis();
            // The label changes before the request; the label view goes with it so the presenter
            // can put the old text back.
            notifyDaily.setText(getString(R.string.notify_daily, TimeUtils.getHHmmTime(dailyTimestamp)));
            presenter.deviceSettingReplaceDaily(chargerInfo, dailyTimestamp, notifyDaily);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void confirmRemove() {
        TipDialog dialog = new TipDialog(this);
        dialog.show();
        dialog.setTipMessage(getString(R.string.remove_charger_tip, chargerInfo.getNickName()));
        dialog.setTipClickListener(new TipDialog.TipClickListener() {
            @Override
            public void clickSure() {
                // Removal runs only on confirm; cancel leaves everything as it was.
                presenter.deviceRemove(chargerInfo);
            }

            @Override
            public void clickCancel() {
            }
        });
    }

    @Override
    public void getSettings(ChargerInfo data) {
        // A null reply leaves the screen as it was, including any earlier chargerInfo.
        if (data == null) {
            return;
        }
        // Each reply replaces the previous one, so the server's copy overrides the stored copy
        // when it arrives later.
        chargerInfo = data;
        content.setVisibility(View.VISIBLE);
        batteryName.setText(data.getNickName());
        // setCheckedNoEvent keeps the switch listeners, which would send the value back to the
        // server, from firing.
        dailySwitch.setCheckedNoEvent(data.getDailyNotice() == 1);
        notifyDaily.setText(getString(R.string.notify_daily, TimeUtils.getHHmmTime(data.getDailyTimestamp())));
        exceptionSwitch.setCheckedNoEvent(data.getAbnormalNotice() == 1);
        powerSwitch.setCheckedNoEvent(data.getSocAlarm() == 1);
        // Visibility is set here because the no-event call skips the listener that would otherwise
        // set it.
        powerSeekBar.setVisibility(data.getSocAlarm() == 1 ? View.VISIBLE : View.GONE);
        powerSeekBar.setProgress(data.getSocSet());
        powerSet.setText(getString(R.string.low_power_value, data.getSocSet() + "%"));
        chargerSwitch.setCheckedNoEvent(data.getAutoRun() == 1);
        chargerSeekBar.setVisibility(data.getAutoRun() == 1 ? View.VISIBLE : View.GONE);
        chargerSeekBar.setProgress(data.getAutoSet());
        chargerSet.setText(getString(R.string.power_settings_value, data.getAutoSet() + "%"));
    }

    /** A charger the server has removed goes from every local table with its records. */
    @Override
    public void removeResult(boolean result, ChargerInfo data) {
        if (result) {
            ChargerInfoDao.getInstance().delete(data.getMac());
            // The screen closes only after a successful removal; on failure it stays open.
            finish();
        }
    }

    /**
     * Leaves touch start empty so each seek bar listener overrides only progress and release.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    }
}

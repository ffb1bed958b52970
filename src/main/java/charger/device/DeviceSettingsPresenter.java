/*
 * Backs a charger's settings screen: deleting it, renaming it, changing each notice or threshold,
 * and loading its record. Every change goes to the server first through removeDevice or
 * replaceDevice. The shared ChargerInfo and its database row change only when the reply reports
 * success; on a failed reply or an error, the passed-in widget is set back from the
 * still-unchanged ChargerInfo. The seven settings updaters each send all eight setting fields plus
 * the push registration id, with one value swapped. Loading reads the database first and then
 * refreshes from the server.
 */
package charger.device;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.util.view.MySeekBar;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;

import app.charger.db.ChargerInfoDao;

import contract.DeviceSettingsView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import base.BaseObserver;
import base.BasePresenter;

import util.TimeUtils;

public class DeviceSettingsPresenter extends BasePresenter<DeviceSettingsView> {

    public DeviceSettingsPresenter(DeviceSettingsView iView) {
        super(iView);
    }

    /**
     * A failed reply still reaches onDeleteResult with false; only success posts event 8 with the
     * colon-form MAC, and nothing is removed from the local database here.
     */
    public void deleteDevice(ChargerInfo info) {
        subscribe(apiService.removeDevice(info.getMac().replaceAll(":", "")), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                view.onDeleteResult(result.isSuccess(), info);
                if (result.isSuccess()) {
                    EventBus.getDefault().post(new MsgEvent<>(8, info.getMac()));
                }
            }
        });
    }

    /**
     * Sends only the serial number and the new name, unlike the settings updaters. The name
     * reaches info and the database only after the server accepts it; tv, when given, is reset to
     * the old nickname on rejection or error.
     */
    public void renameDevice(ChargerInfo info, String name, TextView tv) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serialNo", info.getMac().replaceAll(":", ""));
        params.put("deviceName", name);

        subscribe(apiService.replaceDevice(params), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                if (result.isSuccess()) {
                    info.setNickName(name);
                    ChargerInfoDao.getInstance().replace(info);
                    // The MAC comparison ignores case, and event 6 with the new name is posted
                    // only when the renamed charger is the current one stored under "last_mac".
                    if (info.getMac().equalsIgnoreCase(SPUtils.getInstance().getString("last_mac"))) {
                        EventBus.getDefault().post(new MsgEvent<>(6, info.getNickName()));
                    }
                } else {
                    if (tv != null) {
                        tv.setText(info.getNickName());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (tv != null) {
                    tv.setText(info.getNickName());
                }
            }
        });
    }

    /**
     * Sends the whole settings set with abnormalNotice replaced by "1" or "0". info is left
     * untouched until success, so on failure it still holds the old flag that the switch is reset
     * to.
     */
    public void updateAbnormalNotice(ChargerInfo info, SwitchButton button, boolean enable) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serialNo", info.getMac().replaceAll(":", ""));
        params.put("dailyNotice", info.getDailyNotice() + "");
        // The stored timestamp is divided by 1000 with integer division before sending, e.g.
        // 3600500 goes out as 3600.
        params.put("dailyTimestamp", (info.getDailyTimestamp() / 1000) + "");
        params.put("abnormalNotice", (enable ? "1" : "0"));
        params.put("socAlarm", info.getSocAlarm() + "");
        params.put("socSet", info.getSocSet() + "");
        params.put("autoRun", info.getAutoRun() + "");
        params.put("autoSet", info.getAutoSet() + "");
        // The push registration id is sent with every settings update; string concatenation turns
        // a null id into the text "null".
        params.put("token", PushAgent.getInstance(MyApp.getInstance()).getRegistrationId() + "");
        subscribe(apiService.replaceDevice(params), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                if (result.isSuccess()) {
                    info.setAbnormalNotice(enable ? 1 : 0);
                    ChargerInfoDao.getInstance().replace(info);
                } else if (button != null) {
                    // setCheckedNoEvent moves the switch back without firing its change listener,
                    // so the reset does not start another update.
                    button.setCheckedNoEvent(info.getAbnormalNotice() == 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (button != null) {
                    button.setCheckedNoEvent(info.getAbnormalNotice() == 1);
                }
            }
        });
    }

    /**
     * Same pattern for autoRun. On rejection or error, the seek bar's visibility follows the old
     * flag, shown when it is 1 and gone otherwise, and the switch is reset with it.
     */
    public void updateAutoRun(ChargerInfo info, SwitchButton button, MySeekBar seekBar, boolean enable) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serialNo", info.getMac().replaceAll(":", ""));
        params.put("dailyNotice", info.getDailyNotice() + "");
        params.put("dailyTimestamp", (info.getDailyTimestamp() / 1000) + "");
        params.put("abnormalNotice", info.getAbnormalNotice() + "");
        params.put("socAlarm", info.getSocAlarm() + "");
        params.put("socSet", info.getSocSet() + "");
        params.put("autoRun", enable ? "1" : "0");
        params.put("autoSet", info.getAutoSet() + "");
        params.put("token", PushAgent.getInstance(MyApp.getInstance()).getRegistrationId() + "");
        subscribe(apiService.replaceDevice(params), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                // Only a successful reply updates info, so later requests built from info keep
                // sending the old flag after a failure.
                if (result.isSuccess()) {
                    info.setAutoRun(enable ? 1 : 0);
                    ChargerInfoDao.getInstance().replace(info);
                } else if (button != null) {
                    seekBar.setVisibility(info.getAutoRun() == 1 ? View.VISIBLE : View.GONE);
                    button.setCheckedNoEvent(info.getAutoRun() == 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (button != null) {
                    seekBar.setVisibility(info.getAutoRun() == 1 ? View.VISIBLE : View.GONE);
                    button.setCheckedNoEvent(info.getAutoRun() == 1);
                }
            }
        });
    }

    /**
     * autoSet is the new value that is shown with a percent sign. On rejection or error, the bar
     * and its tip text go back to the stored value; a stored 80, for example, is shown as "80%" in
     * the auto_run_tip text.
     */
    public void updateAutoSet(ChargerInfo info, int autoSet, MySeekBar seekBar, TextView tv) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serialNo", info.getMac().replaceAll(":", ""));
        params.put("dailyNotice", info.getDailyNotice() + "");
        params.put("dailyTimestamp", (info.getDailyTimestamp() / 1000) + "");
        params.put("abnormalNotice", info.getAbnormalNotice() + "");
        params.put("socAlarm", info.getSocAlarm() + "");
        params.put("socSet", info.getSocSet() + "");
        params.put("autoRun", info.getAutoRun() + "");
        params.put("autoSet", autoSet + "");
        params.put("token", PushAgent.getInstance(MyApp.getInstance()).getRegistrationId() + "");
        subscribe(apiService.replaceDevice(params), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                if (result.isSuccess()) {
                    // Keeping the new value in info means every later updater sends it in its
                    // autoSet field.
                    info.setAutoSet(autoSet);
                    ChargerInfoDao.getInstance().replace(info);
                } else if (seekBar != null) {
                    tv.setText(MyApp.getInstance().getString(R.string.auto_run_tip, info.getAutoSet() + "%"));
                    seekBar.setProgress(info.getAutoSet());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (seekBar != null) {
                    tv.setText(MyApp.getInstance().getString(R.string.auto_run_tip, info.getAutoSet() + "%"));
                    seekBar.setProgress(info.getAutoSet());
                }
            }
        });
    }

    /**
     * timestamp is sent divided by 1000, the same conversion the other updaters apply to the
     * stored value. On failure, timeTv is refilled from the old value through TimeUtils.format.
     */
    public void updateDailyTimestamp(ChargerInfo info, long timestamp, TextView timeTv) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serialNo", info.getMac().replaceAll(":", ""));
        params.put("dailyNotice", info.getDailyNotice() + "");
        params.put("dailyTimestamp", (timestamp / 1000L) + "");
        params.put("abnormalNotice", info.getAbnormalNotice() + "");
        params.put("socAlarm", info.getSocAlarm() + "");
        params.put("socSet", info.getSocSet() + "");
        params.put("autoRun", info.getAutoRun() + "");
        params.put("autoSet", info.getAutoSet() + "");
        params.put("token", PushAgent.getInstance(MyApp.getInstance()).getRegistrationId() + "");
        subscribe(apiService.replaceDevice(params), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                if (result.isSuccess()) {
                    // The undivided timestamp is stored, so TimeUtils.format and later divisions
                    // by 1000 work from the same value that was sent.
                    info.setDailyTimestamp(timestamp);
                    ChargerInfoDao.getInstance().replace(info);
                } else {
                    if (timeTv != null) {
                        timeTv.setText(MyApp.getInstance().getString(R.string.daily_notice_description, TimeUtils.format(info.getDailyTimestamp())));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (timeTv != null) {
                    timeTv.setText(MyApp.getInstance().getString(R.string.daily_notice_description, TimeUtils.format(info.getDailyTimestamp())));
                }
            }
        });
    }

    /**
     * dailyNotice is replaced by "1" or "0"; the old flag in info restores the switch on rejection
     * or error.
     */
    public void updateDailyNotice(ChargerInfo info, SwitchButton button, boolean enable) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serialNo", info.getMac().replaceAll(":", ""));
        params.put("dailyNotice", enable ? "1" : "0");
        params.put("dailyTimestamp", (info.getDailyTimestamp() / 1000L) + "");
        params.put("abnormalNotice", info.getAbnormalNotice() + "");
        params.put("socAlarm", info.getSocAlarm() + "");
        params.put("socSet", info.getSocSet() + "");
        params.put("autoRun", info.getAutoRun() + "");
        params.put("autoSet", info.getAutoSet() + "");
        params.put("token", PushAgent.getInstance(MyApp.getInstance()).getRegistrationId() + "");
        subscribe(apiService.replaceDevice(params), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                if (result.isSuccess()) {
                    info.setDailyNotice(enable ? 1 : 0);
                    ChargerInfoDao.getInstance().replace(info);
                } else if (button != null) {
                    button.setCheckedNoEvent(info.getDailyNotice() == 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (button != null) {
                    button.setCheckedNoEvent(info.getDailyNotice() == 1);
                }
            }
        });
    }

    /**
     * Mirrors updateAutoRun for socAlarm: the seek bar's visibility and the switch are restored
     * from the old flag when the change is not accepted.
     */
    public void updateSocAlarm(ChargerInfo info, SwitchButton button, MySeekBar seekBar, boolean enable) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serialNo", info.getMac().replaceAll(":", ""));
        params.put("dailyNotice", info.getDailyNotice() + "");
        params.put("dailyTimestamp", (info.getDailyTimestamp() / 1000) + "");
        params.put("abnormalNotice", info.getAbnormalNotice() + "");
        params.put("socAlarm", enable ? "1" : "0");
        params.put("socSet", info.getSocSet() + "");
        params.put("autoRun", info.getAutoRun() + "");
        params.put("autoSet", info.getAutoSet() + "");
        params.put("token", PushAgent.getInstance(MyApp.getInstance()).getRegistrationId() + "");
        subscribe(apiService.replaceDevice(params), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                if (result.isSuccess()) {
                    info.setSocAlarm(enable ? 1 : 0);
                    ChargerInfoDao.getInstance().replace(info);
                } else if (button != null) {
                    seekBar.setVisibility(info.getSocAlarm() == 1 ? View.VISIBLE : View.GONE);
                    button.setCheckedNoEvent(info.getSocAlarm() == 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (button != null) {
                    seekBar.setVisibility(info.getSocAlarm() == 1 ? View.VISIBLE : View.GONE);
                    button.setCheckedNoEvent(info.getSocAlarm() == 1);
                }
            }
        });
    }

    /**
     * Mirrors updateAutoSet for socSet, restoring the bar and the soc_alarm_tip text from the
     * stored value on rejection or error.
     */
    public void updateSocSet(ChargerInfo info, int socSet, MySeekBar seekBar, TextView tipTv) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serialNo", info.getMac().replaceAll(":", ""));
        params.put("dailyNotice", info.getDailyNotice() + "");
        params.put("dailyTimestamp", (info.getDailyTimestamp() / 1000) + "");
        params.put("abnormalNotice", info.getAbnormalNotice() + "");
        params.put("socAlarm", info.getSocAlarm() + "");
        params.put("socSet", socSet + "");
        params.put("autoRun", info.getAutoRun() + "");
        params.put("autoSet", info.getAutoSet() + "");
        params.put("token", PushAgent.getInstance(MyApp.getInstance()).getRegistrationId() + "");
        subscribe(apiService.replaceDevice(params), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                if (result.isSuccess()) {
                    info.setSocSet(socSet);
                    ChargerInfoDao.getInstance().replace(info);
                } else if (seekBar != null) {
                    tipTv.setText(MyApp.getInstance().getString(R.string.soc_alarm_tip, info.getSocSet() + "%"));
                    seekBar.setProgress(info.getSocSet());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (seekBar != null) {
                    tipTv.setText(MyApp.getInstance().getString(R.string.soc_alarm_tip, info.getSocSet() + "%"));
                    seekBar.setProgress(info.getSocSet());
                }
            }
        });
    }

    /**
     * The database read happens on an io thread and the result is shown on the main thread; an
     * unknown MAC shows null.
     */
    public final void loadChargerInfo(String mac) {
        disposables.add(Observable.<ChargerInfo>create(emitter -> emitChargerInfo(mac, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChargerInfoLoaded, this::onChargerInfoError));
    }

    /**
     * mac is passed to the DAO as given, colons included; no record becomes an error with no
     * message.
     */
    public static void emitChargerInfo(String mac, ObservableEmitter<ChargerInfo> emitter) throws Exception {
        ChargerInfo info = ChargerInfoDao.getInstance().getByMac(mac);
        if (info != null) {
            emitter.onNext(info);
        } else {
            emitter.onError(new Throwable());
        }
    }

    private void onChargerInfoLoaded(ChargerInfo info) throws Exception {
        view.showChargerInfo(info);
    }

    /**
     * Any error, including a missing record, reaches the view as null rather than as an error.
     */
    private void onChargerInfoError(Throwable th) throws Exception {
        view.showChargerInfo(null);
    }

    /**
     * The view can get showChargerInfo twice: once from the database (a record or null) and, if
     * the server returns data, once with the server copy, which also replaces the database row.
     * Their order depends on which finishes first.
     */
    public void refreshChargerInfo(String mac) {
        loadChargerInfo(mac);

        // The server request starts alongside the database read rather than after it, with colons
        // stripped from the MAC.
        subscribe(apiService.getDevice(mac.replaceAll(":", "")), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                ChargerInfo info = (ChargerInfo) result.getData();
                // A successful reply with no data changes nothing, leaving whatever the database
                // load showed.
                if (info != null) {
                    ChargerInfoDao.getInstance().replace(info);
                    view.showChargerInfo(info);
                }
            }
        });
    }
}

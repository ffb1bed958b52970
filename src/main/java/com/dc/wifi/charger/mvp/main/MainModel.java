/*
 * Holds app-wide session state in a singleton. The home page index and the latest real-time data
 * live only in memory. User identity is kept in SharedPreferences through SPUtils, as a JSON blob
 * plus separate ssid, id and email keys. setUserInfo handles both login and logout. A non-null
 * user writes those keys and renames the log file prefix. Null removes the stored keys, resets the
 * home page, wipes the local device and history tables and stops the MQTT service. Both paths end
 * by posting MsgEvent code 1 with a logged-in flag on EventBus.
 */
package com.dc.wifi.charger.mvp.main;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.dc.wifi.charger.mvp.db.BatteryTestHistoryDao;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.db.ChargingTestHistoryDao;
import com.dc.wifi.charger.mvp.db.CrankTestHistoryDao;
import com.dc.wifi.charger.mvp.db.HistoryDao;
import com.dc.wifi.charger.mvp.db.LastChargerDao;
import com.dc.wifi.charger.mvp.db.RealDao;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.model.RealDataNet;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.service.MyMqttService;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class MainModel {

    /* 首页数据 */
    private int homePage;
    private RealDataNet realDataNet;

    public int getHomePage() {
        return homePage;
    }

    public void setHomePage(int homePage) {
        this.homePage = homePage;
    }

    public RealDataNet getRealDataNet() {
        return realDataNet;
    }

    public void setRealDataNet(RealDataNet realDataNet) {
        this.realDataNet = realDataNet;
    }

    /*************************************************************************/

    private static class Holder {
        /**
         * The holder idiom creates the instance on the first getInstance call, and JVM class
         * initialisation makes that creation thread-safe.
         */
        static MainModel mainModel = new MainModel();
    }

    public static MainModel getInstance() {
        return Holder.mainModel;
    }

    /**
     * 获取用户的信息
     */
    public UserInfo getUserInfo() {
        String strUser = SPUtils.getInstance().getString("user_info");
        // Both a missing key and a stored empty string count as no user, so callers get null.
        if (TextUtils.isEmpty(strUser))
            return null;
        return new Gson().fromJson(strUser, UserInfo.class);
    }

    /**
     * 存储用户信息,为null时表示清空用户信息
     *
     * @param userInfo
     */
    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            SPUtils.getInstance().remove("user_info");
            SPUtils.getInstance().remove("user_ssid");
            SPUtils.getInstance().remove("user_id");
            SPUtils.getInstance().remove("last_mac");

            // This is the same singleton instance, so logout sends the UI back to page 0.
            MainModel.getInstance().setHomePage(0);

            // After logout no charger, real-time or history rows are left in the local database.
            clearData();

            // 退出登陆,修改日志文件名称为未登陆用户
            LogUtils.getConfig().setFilePrefix("WifiCharger_Android");

            // 关闭服务
            ServiceUtils.stopService(MyMqttService.class);

        } else {
            // The trailing true makes SPUtils commit synchronously instead of applying in the
            // background.
            SPUtils.getInstance().put("user_info", new Gson().toJson(userInfo), true);
            SPUtils.getInstance().put("user_ssid", userInfo.getSsid(), true);
            SPUtils.getInstance().put("user_id", userInfo.getUserId(), true);
            SPUtils.getInstance().put("user_email", userInfo.getEmail(), true);

            // 登陆,修改日志文件名称为当前用户
            LogUtils.getConfig().setFilePrefix("WifiCharger_Android_" + userInfo.getUserId());
        }

        // Event 1 carries true after a login and false after a logout.
        EventBus.getDefault().post(new MsgEvent<>(1, userInfo != null));
    }

    public String getSid() {
        return SPUtils.getInstance().getString("user_ssid");
    }

    public String getEmail() {
        return SPUtils.getInstance().getString("user_email");
    }

    public String getUserId() {
        // With no stored id, each call returns the current time in milliseconds as a string, so
        // two calls can return different values.
        return SPUtils.getInstance().getString("user_id", System.currentTimeMillis() + "");
    }

    private void clearData() {
        ChargerInfoDao.getInstance().deleteAll();
        RealDao.getInstance().deleteAll();
        LastChargerDao.getInstance().deleteAll();
        BatteryTestHistoryDao.getInstance().deleteAll();
        ChargingTestHistoryDao.getInstance().deleteAll();
        CrankTestHistoryDao.getInstance().deleteAll();
        HistoryDao.getInstance().deleteAll();
    }

}

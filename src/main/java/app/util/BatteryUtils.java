/*
 * Gathers static helpers for the charger app's screens. They turn charger readings and settings
 * into display text and icon resources, format MAC addresses, query location, network and
 * notification state, open system settings, start WeChat login and launch image pickers. Most
 * methods are stateless and read app-wide resources through MyApp.getInstance(), so they assume
 * the application instance already exists. Connection state is not kept here; it is read from the
 * static status map on MyMqttService. Picked images flow through ImageCompressEngine, which
 * compresses them with Luban and reports each result back keyed by its source path.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.mvp.model.JIS;
import com.dc.wifi.charger.mvp.model.StatusBean;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.service.MyMqttService;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import compress.CompressRenameListener;
import compress.CompressionPredicate;
import compress.Luban;
import compress.OnCompressListener;
import engine.ImageEngine;
import selector.ImageSelector;
import user.UserManager;

public class BatteryUtils {
    /**
     * Asks the Geocoder for at most one address and returns its first address line. The log call
     * reads element 0 before the return, so an empty or null list, or a geocoder failure, all land
     * in the catch and yield an empty string.
     */
    public static String reverseGeocodeAddress(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addressList;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 1);

            LogUtils.d("位置","得到位置当前"+addressList+"'\n"+
                    "经度："+String.valueOf(addressList.get(0).getLongitude())+"\n"+
                    "纬度："+String.valueOf(addressList.get(0).getLatitude())+"\n"+
                    "纬度："+"国家："+addressList.get(0).getCountryName()+"\n"+
                    "城市："+addressList.get(0).getLocality()+"\n"+
                    "名称："+addressList.get(0).getAddressLine(1)+"\n"+
                    "街道："+addressList.get(0).getAddressLine(0));
            return addressList.get(0).getAddressLine(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 按设置项返回对应值的显示文本
     */
    public static String describeItem(int settingIndex, int value) {
        // Every path assigns this value, so callers get either a description or "Error", never the
        // initial empty string.
        String description = "";
        try {
            switch (settingIndex) {
                // Setting 2 maps the value to a name by index in JIS.getNameList(); an
                // out-of-range value throws, and the catch turns that into "Error".
                case 2:
                    description = JIS.getNameList().get(value)+"";
                    break;
                case 5:
                    // Setting 5 is shown with an Ah suffix, so value 40 gives "40Ah"; every other
                    // setting shows the bare number.
                    description = value + "Ah";
                    break;
                default:
                    description = value + "";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            description = "Error";
        }
        return description;
    }

    /**
     * 客户端标识，已登录时带上用户 id
     */
    public static String getClientId() {
        UserInfo info = UserManager.getInstance().getUserInfo();
        // Logged-out users share one fixed id, while a logged-in user with id 12 gets
        // "WifiCharger_Android_12".
        return info == null ? "WifiCharger_Android" : "WifiCharger_Android_" + info.getUserId();
    }

    /**
     * Buckets the charge into steps of ten, testing from the top so each value takes the highest
     * threshold it reaches. For example, 57 gives ic_50, 9 gives ic_0 and anything at or above 100
     * gives ic_100. A negative value selects the connecting icon instead of a level.
     */
    public static int getBatteryIconRes(int charge) {
        if (charge >= 100) {
            return R.drawable.ic_100;
        } else if (charge >= 90) {
            return R.drawable.ic_90;
        } else if (charge >= 80) {
            return R.drawable.ic_80;
        } else if (charge >= 70) {
            return R.drawable.ic_70;
        } else if (charge >= 60) {
            return R.drawable.ic_60;
        } else if (charge >= 50) {
            return R.drawable.ic_50;
        } else if (charge >= 40) {
            return R.drawable.ic_40;
        } else if (charge >= 30) {
            return R.drawable.ic_30;
        } else if (charge >= 20) {
            return R.drawable.ic_20;
        } else if (charge >= 10) {
            return R.drawable.ic_10;
        } else if (charge >= 0) {
            return R.drawable.ic_0;
        } else {
            return R.drawable.ic_connecting_power;
        }
    }

    public static String getChargerStatusText(int whichSetting) {
        String chargingStatusDescription;

        // Settings 2 and 4 give the time title with status_values[1], 5 and 7 the charging title
        // with [0], and 6 and 8 the charging title with [1]. Any other value gives the time title
        // with [0], so the bracketed part always matches getChargerModeName for the same setting.
        switch (whichSetting) {
            case 2:
            case 4:
                chargingStatusDescription = MyApp.getInstance().getString(R.string.time_title) + " (" + MyApp.getInstance().getResources().getStringArray(R.array.status_values)[1] + ")";
                break;
            case 5:
            case 7:
                chargingStatusDescription = MyApp.getInstance().getString(R.string.charging_title) + " (" + MyApp.getInstance().getResources().getStringArray(R.array.status_values)[0] + ")";
                break;
            case 6:
            case 8:
                chargingStatusDescription = MyApp.getInstance().getString(R.string.charging_title) + " (" + MyApp.getInstance().getResources().getStringArray(R.array.status_values)[1] + ")";
                break;
            default:
                chargingStatusDescription = MyApp.getInstance().getString(R.string.time_title) + " (" + MyApp.getInstance().getResources().getStringArray(R.array.status_values)[0] + ")";
        }
        return chargingStatusDescription;
    }

    public static String getChargerModeName(int whichSetting) {
        String mode;
        // The even settings 2 to 8 map to status_values[1]; every other value, including odd ones
        // and 0, maps to [0].
        switch (whichSetting) {
            case 2:
            case 4:
            case 6:
            case 8:
                mode = MyApp.getInstance().getResources().getStringArray(R.array.status_values)[1];
                break;
            default:
                mode = MyApp.getInstance().getResources().getStringArray(R.array.status_values)[0];

        }
        return mode;
    }

    public static int getLoginIconResByType(String type) {
        // type must not be null, because a switch on a String calls hashCode first; unknown types
        // fall back to the launcher icon.
        switch (type) {
            case "weixin":
                return R.drawable.ic_login_wechat;
            case "google":
                return R.drawable.ic_login_google_plus;
            default:
                return R.drawable.ic_launcher;
        }
    }

    public static int getLoginIconRes(String type) {
        // Only "weixin" gets its own image; every other non-null type, including "google", shows
        // the email icon.
        switch (type) {
            case "weixin":
                return R.drawable.wechat_login;

            default:
                return R.drawable.ic_email;
        }
    }

    public static String formatMacAddress(String macAddress) {
        // Only bare strings without colons are reformatted; null, empty or already colon-separated
        // input is returned unchanged.
        if (!TextUtils.isEmpty(macAddress) && !macAddress.contains(":")) {
            char[] chars = macAddress.toUpperCase().toCharArray();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                stringBuilder.append(chars[i]);
                // A colon follows every second character except the last, so "a1b2c3d4e5f6"
                // becomes "A1:B2:C3:D4:E5:F6" and an odd-length "abc" becomes "AB:C".
                if (i % 2 == 1 && i < chars.length - 1) {
                    stringBuilder.append(":");
                }
            }
            macAddress = stringBuilder.toString();
        }
        return macAddress;
    }

    public static Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; GPS is preferred over network, and any
        // other provider is ignored.
        List<String> providers = locationManager.getProviders(true);
        String provider = null;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider != null) {
            // Either fine or coarse permission suffices. With neither permission, or with no
            // usable provider, the method returns null, and the system call itself may also return
            // null when it has no cached fix.
            if (ContextCompat.checkSelfPermission(MyApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MyApp.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return locationManager.getLastKnownLocation(provider);
            }
        }
        return null;
    }

    public static boolean isWeChatInstalled(Context context) {
        // Asks the WeChat SDK first; if that says no, it falls back to scanning installed packages
        // for the WeChat package name, so a true from either check counts.
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        boolean isInstall = wxApi.isWXAppInstalled();
        if (!isInstall) {
            List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    isInstall = true;
                    break;
                }
            }
        }
        return isInstall;
    }

    public static void loginWeChat(Activity activity) {
        // Shows a toast and stops when WeChat is absent, so no request is sent.
        if (!BatteryUtils.isWeChatInstalled(activity)) { //检查是否安装了微信
            ToastUtils.showShort(R.string.no_installed_wexin);
            return;
        }
        String APP_ID_WEIXIN = "YOUR_WECHAT_APP_ID";
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(activity, APP_ID_WEIXIN);
        // Builds an authorization request for the user-info scope, with a fixed state string sent
        // along with it.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_auth_charger";
        // Only dispatches the request and returns; this method yields no login result itself.
        mWxApi.sendReq(req);
    }

    public static boolean isDeviceConnected(String macAddress) {
        boolean isDeviceConnected = false;
        // Reads the shared static map on MyMqttService, keyed by MAC address; a null map, a
        // missing entry or a disconnected status all give false.
        if (MyMqttService.statusMap != null) {
            StatusBean mqttChargerStatus =
                    MyMqttService.statusMap.get(macAddress);
            if (mqttChargerStatus != null) {
                isDeviceConnected = mqttChargerStatus.isConnected();
            }
        }
        return isDeviceConnected;
    }

    /**
     * 跳转到通知管理设置
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        // Both branches use the same app-notification settings action. API 26 and up identify the
        // app through EXTRA_APP_PACKAGE, while older releases get the app_package and app_uid
        // extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // >=26
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppUtils.getAppPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", AppUtils.getAppPackageName());
            intent.putExtra("app_uid", AppUtils.getAppUid());
        }
        // NEW_TASK allows starting the settings screen from a non-Activity context such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isContentUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("content://");
    }

    public static boolean isNonChineseLocale() {
        Locale locale = Locale.getDefault();
        // Compares only the language code with that of Locale.CHINA, so any Chinese variant counts
        // as Chinese whatever its region.
        return !locale.getLanguage().equals(Locale.CHINA.getLanguage());
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either GPS or network location is switched on; permissions are not checked
        // here.
        return gpsEnabled || networkEnabled;
    }

    // androidx
    public static boolean areNotificationsEnabled2(Context context) {
        // Starts as false, so a failure inside the compat lookup is reported as notifications
        // being disabled.
        boolean notificationsEnabled = false;
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            notificationsEnabled = manager.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationsEnabled;
    }

    public static void openImageSelector(Context context, int maxCount, List<String> images) {
        // Opens the selector with the camera entry, cropping and multi-select enabled, pre-marks
        // the given image paths as chosen and caps the selection at maxCount.
        ImageSelector.getInstance().withContext(context)
                .setMaxCount(maxCount)
                .setSelected(images) // 已选中的图片
                .setShowCamera(true)
                .setCrop(true)
                .setMultiple(true)
                .start();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below API 23 it checks the legacy active NetworkInfo type; from 23 on it reads the
        // active network's transports. In both cases only Wi-Fi or cellular count, so other
        // transports yield false, and no check is made that the network reaches the internet.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else {
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            }
        } else {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void openGallery2(Activity activity, int maxCount, List<LocalMedia> localMediaList, OnResultCallbackListener<LocalMedia> onResultCallbackListener) {
        // Opens an image-only gallery whose results go to the given listener, with ImageEngine
        // rendering and ImageCompressEngine compressing picks. A maxCount of 1 selects single mode
        // and any other value multiple mode; at least one image is required, and localMediaList
        // pre-marks earlier picks.
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(ImageEngine.getInstance())
                .setCompressEngine(new ImageCompressEngine())
                // 非中文环境使用英文
                .setLanguage(BatteryUtils.isNonChineseLocale() ? 2 : 0)
                .isPageStrategy(false)
                .setRecyclerAnimationMode(-1)
                .isMaxSelectEnabledMask(true)
                .setMaxSelectNum(maxCount)
                .setMinSelectNum(1)
                .setImageSpanCount(4)
                .isEmptyResultReturn(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .setSelectionMode(maxCount == 1 ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE)
                .isDirectReturnSingle(true)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isDisplayCamera(true)
                .isPreviewZoomEffect(true)
                .isCameraRotateImage(true)
                .isGif(false)
                .isOpenClickSound(false)
                .setSelectedData(localMediaList)
                .forResult(onResultCallbackListener);
    }
    /**
     * Adapts Luban to PictureSelector's compression hook. Each source Uri is compressed and its
     * outcome is reported through call keyed by that source: the compressed file's absolute path
     * on success, or null on error. When call is null, results are dropped.
     */
    public static class ImageCompressEngine implements CompressFileEngine {
        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            Luban.with(context)
                    .load(source)
                    .ignoreBy(100)
                    .setRenameListener(new CompressRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Keeps the source's extension, or uses .jpg when the path has no dot;
                            // for example, ".../photo.png" becomes a CMP_-prefixed name from
                            // DateUtils ending in .png.
                            int indexOf = filePath.lastIndexOf(".");
                            String postfix = indexOf != -1 ? filePath.substring(indexOf) : ".jpg";
                            return DateUtils.getCreateFileName("CMP_") + postfix;
                        }
                    }).filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Local image paths are always compressed; any other path is
                            // compressed unless it looks like a GIF.
                            if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) {
                                return true;
                            }
                            return !PictureMimeType.isUrlHasGif(path);
                        }
                    }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用，可以在方法内启动 loading UI
                        }

                        @Override
                        public void onSuccess(String source, File compressFile) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            if (call != null) {
                                call.onCallback(source, compressFile.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onError(String source, Throwable e) {
                            // 当压缩过程出现问题时调用
                            if (call != null) {
                                call.onCallback(source, null);
                            }
                        }
                    }).launch();
        }

    }
}

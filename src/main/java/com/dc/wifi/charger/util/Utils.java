/*
 * Static helpers for an Android charger app that map codes such as login type, vehicle/battery
 * type and charge level to icons and labels, and that build upload parts and share, export and
 * settings intents. They also check whether WeChat is installed, network, location and
 * notification state, and open the image picker and viewer. Most methods stand alone. isFastClick
 * keeps a timestamp shared by every caller, and getWifiStatus reads the static status map held by
 * MyMqttService. Resources and system services come from the passed Context or from
 * MyApp.getApp(), so the application must be running before the methods that use MyApp are called.
 */
package com.dc.wifi.charger.util;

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
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import cc.shinichi.library.ImagePreview;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.app.MyApp;
import com.dc.wifi.charger.app.MyProperties;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.model.StatusBean;
import com.dc.wifi.charger.mvp.model.UserInfo;
import com.dc.wifi.charger.service.MyMqttService;
import com.dc.wifi.charger.util.glide.GlideEngine;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.animators.AnimationType;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.language.LanguageConfig;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Holds only static members apart from getBTypeNoActive, which is an instance method and so needs
 * a Utils object to be called.
 */
public class Utils {

    /**
     * Time of the latest isFastClick call in epoch milliseconds; it is shared by every caller and
     * starts at 0, so the first call always passes the gap check.
     */
    private static long lastClickTime;
    /**
     * Minimum gap in milliseconds between two isFastClick calls for the later one to return true.
     */
    private static final int MIN_CLICK_DELAY_TIME = 200;


    /**
     * Only "weixin" gets the WeChat icon and every other value falls through to the Google icon;
     * grantType must not be null, because a switch on a null String throws NullPointerException.
     */
    public static int getImageByGrantType (String grantType) {
        switch (grantType) {
            case "weixin": {
                // 微信
                return R.mipmap.weixin_small_icon;
            }
            default: {
                // 谷歌
                return R.mipmap.google_small_icon;
            }
        }
    }

    /**
     * Unlike getImageByGrantType, an unknown holder maps to the email icon rather than Google; a
     * null holder throws NullPointerException in the switch.
     */
    public static int getImageByHolder (String holder) {
        switch (holder) {
            case "google": {
                // 谷歌
                return R.mipmap.google_user_icon;
            }
            case "weixin": {
                // 微信
                return R.mipmap.weixin_user_icon;
            }
            default: {
                return R.mipmap.email_user_icon;
            }
        }
    }

    public static boolean isEnglishLanguage () {
        // Locale.CHINA's language is "zh", so any Chinese locale, including Traditional, gives
        // false, and every other language, e.g. "fr", counts as English and gives true.
        return !Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage());
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public static void setBackgroundAlpha (Activity activity, float bgAlpha) {
        // A null activity is ignored so callers need no check of their own.
        if (activity == null) {
            return;
        }
        // The attributes are changed and then set back with setAttributes, because editing the
        // LayoutParams alone does not update the window; alpha runs from 0 (transparent) to 1
        // (opaque), so passing 1 undoes the dimming.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void getWeChatUserInfo (Activity activity) {

        // Without WeChat the user gets a toast and no request is sent.
        if (!isWeixinAvilible(activity)) {
            ToastUtils.showShort(R.string.install_wechat_tips);
            return;
        }
        // The request is only handed to the WeChat app here; the method returns nothing and has no
        // callback, so the authorization result must be picked up outside this method.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        // 发送授权
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for the user's profile as well as the login, and the
        // fixed state string goes back with the response, where it can be matched.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_auth_charger";
        api.sendReq(req);
    }

    /**
     * 检测微信是否已安装
     * @param context
     */
    private static boolean isWeixinAvilible (Context context) {
        // The SDK check is tried first; the package scan below is a fallback for when the SDK
        // reports WeChat as not installed.
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        if (wxapi.isWXAppInstalled()) {
            //IWXAPI已经提供了方法
            return true;
        } else {
            //IWXAPI没有提供 直接获取包管理器的安装信息，判断是否存在
            final PackageManager packageManager = context.getPackageManager();
            // 获取所有已安装程序的包信息
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            // 从pinfo中将包名字逐一取出，与微信的包名比较
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // Matches the WeChat package name exactly; the loop stops at the first hit.
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
            //没有找到微信的包名，返回false
            return false;
        }
    }

    /**
     * 查看大图
     * @param context
     * @param index      显示的位置下标
     * @param imageInfo  图片url地址
     */
    public static void lookUpImages (Context context, int index, List<String> imageInfo) {
        //点击跳转查看大图
        ImagePreview
                .getInstance()
                .setContext(context)
                //设置从第几张开始看（索引从0开始）
                .setIndex(index)
                //图片的路径
                .setImageList(imageInfo)
                //设置开启 点击关闭图片
                .setEnableClickClose(true)
                //设置开启 拖拽关闭图片功能
                .setEnableDragClose(true)
                //设置开启 上拉关闭图片功能
                .setEnableUpDragClose(true)
                //开始预览
                .start();
    }

    /**
     * 查看大图
     * @param context
     * @param imageInfo  图片url地址
     */
    public static void lookUpImages (Context context, String imageInfo) {
        //点击跳转查看大图
        ImagePreview
                .getInstance()
                .setContext(context)
                //图片的路径
                .setImage(imageInfo)
                //设置开启 点击关闭图片
                .setEnableClickClose(true)
                //设置开启 拖拽关闭图片功能
                .setEnableDragClose(true)
                //设置开启 上拉关闭图片功能
                .setEnableUpDragClose(true)
                //开始预览
                .start();
    }


    /**
     * A null value becomes an empty string, so the form field is still sent, with empty text/plain
     * content, instead of failing.
     */
    public static RequestBody toRequestBody (String value) {
        if (value == null) {
            value = "";
        }
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Returns null for a null or empty path, so callers must allow for a missing part. Otherwise
     * the file is sent under the form field "photo" with its own file name, e.g.
     * "/sdcard/a/pic.jpg" is uploaded as "pic.jpg"; the file is not checked for existence here.
     */
    public static MultipartBody.Part getPartPhoto (String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            return null;
        }
        File file = new File(photoPath);
        RequestBody photo = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData("photo", file.getName(), photo);
    }

    /**
     * The same pair of slide-up-in and slide-down-out animations is used for every window the
     * picker opens.
     */
    private static PictureWindowAnimationStyle getAnimationStyle () {
        PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
        animationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);
        return animationStyle;
    }


    /**
     * Opens an image-only gallery that reports the chosen items through callback. mMaxCount sets
     * the maximum and the mode: 1 gives single-select, and together with isSingleDirectReturn a
     * single tap returns at once, while any other count gives multi-select with at least one item.
     * selectList is shown as already selected. Images are compressed asynchronously, except those
     * under 100 KB, and the picker's language follows isEnglishLanguage.
     */
    public static void openAlum (Activity activity, int mMaxCount, List<LocalMedia> selectList, OnResultCallbackListener<LocalMedia> callback) {
        PictureSelectionModel pictureSelectionModel = PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())// 图片
                .imageEngine(GlideEngine.createGlideEngine())
                .setPictureUIStyle(PictureSelectorUIStyle.ofNewStyle())
                .setPictureWindowAnimationStyle(getAnimationStyle())// 自定义页面启动动画
                .isWeChatStyle(true)// 是否使用微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .setLanguage(Utils.isEnglishLanguage() ? LanguageConfig.ENGLISH : LanguageConfig.CHINESE)// 英文 or 中文
                .isPageStrategy(false)// 是否开启分页策略
                .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION)
                .isWithVideoImage(false)// 图片和视频是否可以同选
                .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                .maxSelectNum(mMaxCount)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .maxVideoSelectNum(1) // 视频最大选择数量
                .imageSpanCount(4)// 每行显示个数 int
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 不指定屏幕方向
                .isOriginalImageControl(false)// 是否显示原图控制按钮
                .selectionMode(mMaxCount == 1 ? PictureConfig.SINGLE : PictureConfig.MULTIPLE)// 单选 or 多选 int
                .isSingleDirectReturn(true)
                .isPreviewImage(true)// 是否可预览图片 true or false
                .isPreviewVideo(true)// 是否可预览视频 true or false
                .isEnablePreviewAudio(true) // 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .isEnableCrop(false)// 是否裁剪
                .isCompress(true)// 是否压缩
                .synOrAsy(false)//同步true或异步false 压缩
                .hideBottomControls(false)// 是否隐藏uCrop工具栏 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .isOpenClickSound(false)// 是否开启点击声音 true or false
                .selectionData(selectList)// 已选图片
                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(100);// 小于100kb的图片不压缩

        // Nothing is shown until forResult is called; all the options above must already be set on
        // the model by then.
        pictureSelectionModel
                .forResult(callback);//结果回调

    }


    /**
     * 判断应用是否已安装
     *
     * @param context 上下文
     * @param appPackageName 应用包名
     * @return 是否已安装
     */
    public static boolean isAvailable (Context context, String appPackageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<>();
        //从packageInfos中将包名字逐一取出，压入packageNames中
        if (packageInfos != null) {
            // A null package list leaves packageNames empty, so the method returns false instead
            // of throwing.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                packageNames.add(packageName);
            }
        }
        // 判断packageNames中是否有目标程序的包名
        return packageNames.contains(appPackageName);
    }


    /**
     * 打开系统默认的应用选择器，进行分享
     */
    public static void share (Context context, String parkId) {

        // The shared link is the configured HTTP host followed by the parkShare path with parkId
        // as its query value; host must end with "/" for the path to join correctly.
        String host = MyProperties.getInstance().getHttpHeaderOBC();
        String url = host + "webInterface/parkShare?parkId="+parkId;// 分享出去的地址
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser is started through ActivityUtils, so context is used here only to load the
        // chooser title.
        ActivityUtils.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * 打开系统默认的应用选择器
     */
    public static void shareFile (Context context, List<File> fileList) {

        // A null or empty list shows a toast and nothing is shared.
        if (fileList == null || fileList.size() == 0) {
            ToastUtils.showShort("fileList == null || fileList.size() == 0");
            return;
        }
        ArrayList<Uri> uriList = new ArrayList<>();
        for (File file : fileList) {
            // Files that do not exist are skipped silently; the share goes ahead with the rest.
            if (file.exists()) {
                Uri uri = UriUtils.file2Uri(file);
                uriList.add(uri);
            }
        }
        // If every file was missing, a toast is shown and the share is skipped.
        if (uriList.size() == 0) {
            ToastUtils.showShort("分享文件不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        // setFlags below replaces any earlier flags, and addFlags then adds the read grant, so the
        // receiving app gets NEW_TASK and can open the shared URIs; NEW_TASK also lets a
        // non-activity context start the chooser.
        intent.setType("text/*");
        // 新任务启动，并授予读取文件的权限
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * 打开系统默认的应用选择器
     */
    public static void exportFile (Context context, File file) {

        // A null or missing file shows a toast and nothing is exported.
        if (file == null || !file.exists()) {
            ToastUtils.showShort("分享文件不存在");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = UriUtils.file2Uri(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(getMimeType(file.getAbsolutePath()));
        // 新任务启动，并授予读取文件的权限
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.export)));
    }

    private static String getMimeType (String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String mimeType = "*/*";
        if (null != path) {
            try {
                retriever.setDataSource(path);

                mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            } catch (Exception e) {

            }
        }
        // release is in its own try so a failure there cannot stop the value from being returned.
        try {
            retriever.release();
        } catch (Exception e) {
        }
        return mimeType;
    }


    /**
     * Returns true only when at least 200 ms have passed since the previous call. The timestamp is
     * updated on every call, even a rejected one, so taps at 1000, 1150 and 1300 ms give true,
     * false and false, because each gap is 150 ms.
     */
    public static boolean isFastClick () {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    /**
     * A known user gets a per-user prefix, e.g. user id 42 gives "WifiCharger_Android_42"; without
     * user info only the bare prefix is used.
     */
    public static String getFilePrefix() {
        UserInfo userInfo = MainModel.getInstance().getUserInfo();
        if (userInfo == null) {
            return "WifiCharger_Android";
        }
        return "WifiCharger_Android" + "_" + userInfo.getUserId();
    }

    /**
     * Builds, but does not start, an intent to this app's system details page. The "package" URI
     * selects the app, and NEW_TASK lets a non-activity context start it.
     */
    public static Intent getAppDetailSettingIntent () {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", AppUtils.getAppPackageName(), null));
        return localIntent;
    }


    /**
     * True if either the GPS or the network provider is enabled; having both off is the only case
     * that gives false.
     */
    public static boolean isLocServiceEnable(Context context){
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE); //获取地理位置管理器
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;

    }

    /**
     * Adds colons to a bare hex MAC after every second character and uppercases it, e.g.
     * "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6". The i < length-1 check stops a trailing colon,
     * and an odd length leaves a single last character, e.g. "abc" becomes "AB:C". Text that
     * already has a colon, and null or empty text, is returned unchanged, not uppercased.
     */
    public static String getMac(String macText) {
        if (!TextUtils.isEmpty(macText) && !macText.contains(":")) {
            macText = macText.toUpperCase();
            char[] chars = macText.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                sb.append(chars[i]);
                if (i % 2 == 1 && i < chars.length-1) {
                    sb.append(":");
                }
            }
            return sb.toString();
        }else {
            return macText;
        }
    }

    /**
     * Scales only the unit part of value+unit by size relative to the normal text size. For value
     * 85 and unit "%", the text "85%" gets the span from 2 to 3. EXCLUSIVE_INCLUSIVE means text
     * appended after the unit would take the same size.
     */
    public static SpannableString getRelativeSize (Object value, String unit, float size) {
        SpannableString spannableString = new SpannableString(value + unit);
        //相对于标准字体的大小
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(size);
        spannableString.setSpan(relativeSizeSpan, (value + unit).length() - unit.length(), (value + unit).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * 网络检测
     *
     * @param context
     * @return 是否连接了 wifi 或移动网络
     */
    public static boolean networkConnected (Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below Android M the legacy NetworkInfo type is read; from M onward the active network's
        // transports are checked instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                // Only Wi-Fi and mobile count, so an active network of any other type, such as
                // Ethernet, gives false.
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        } else {
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                if (nc != null) {
                    // A network with neither a Wi-Fi nor a cellular transport, or with
                    // capabilities that cannot be read, falls through to false.
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测 通知权限 开启状态
     * @param context
     * @return true 已开启
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean isOpened = false;

        // Any exception while querying is logged and treated as notifications being off.
        try {

            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return isOpened;
    }


    /**
     * 手机开启通知
     * @param context
     */
    public static void gotoSet(Context context) {
        Intent intent = new Intent();

        // Each Android range opens a different settings screen. On 8.0 and later the app
        // notification page is opened with the package under the platform's extra key. On 5.0 to
        // 7.1 the same page is opened with "app_package" and "app_uid" extras. Earlier versions
        // fall back to the app details page selected by a package URI.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", AppUtils.getAppPackageName());
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.1
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", AppUtils.getAppPackageName());
            intent.putExtra("app_uid", AppUtils.getAppUid());
        } else {
            // 其他
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", AppUtils.getAppPackageName(), null));
        }
        // NEW_TASK lets this be started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Returns the last known location from an enabled provider, with GPS preferred over network;
     * it makes no new fix, so the result can be null even when a provider is on.
     */
    public static Location getMyLocation() {
        // 获取当前位置信息
        //现在我们可以获取所有可用的提供者，这里只用到gps和network两种提供者
        //判断设备是否支持GPS
        String locationProvider = null;
        LocationManager locationManager = (LocationManager) MyApp.getApp().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        // getProviders(true) lists only enabled providers, so a provider that is switched off is
        // never chosen.
        if(providers.contains(LocationManager.GPS_PROVIDER)){
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        }else if(providers.contains(LocationManager.NETWORK_PROVIDER)){
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;

        }else {
            locationProvider = null;
        }
        if (locationProvider != null) {
            // Null is returned only when neither fine nor coarse location permission is granted;
            // one of the two is enough to go on.
            if (ActivityCompat.checkSelfPermission(MyApp.getApp(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MyApp.getApp(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            return locationManager.getLastKnownLocation(locationProvider);
        }
        return null;

    }

    /*** 
     * 获取地址信息 
     * @param context
     * @param latitude  纬度 
     * @param longitude 经度
     * @return 街道地址，失败时为空字符串
     */
    public static String getAddress(Context context, double latitude, double longitude){

        // Asks for one result and returns its first address line. An empty result list makes
        // get(0) throw, and that exception, like any geocoding I/O error, is caught here, so the
        // method then returns "".
        Geocoder geocoder=new Geocoder(context, Locale.getDefault());
        // 解析经纬度
        List<Address> addresses = null;
        String address = "";
        try {
            addresses = geocoder.getFromLocation(latitude, longitude,1);
            LogUtils.i("位置","得到位置当前" + addresses + "'" +
                    "\n经度：" + String.valueOf(addresses.get(0).getLongitude()) +
                    "\n纬度：" + String.valueOf(addresses.get(0).getLatitude()) +
                    "\n纬度：" + "国家：" + addresses.get(0).getCountryName() +
                    "\n城市：" + addresses.get(0).getLocality() +
                    "\n名称：" + addresses.get(0).getAddressLine(1) +
                    "\n街道：" + addresses.get(0).getAddressLine(0));

            address = addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }


    /**
     * Builds "vehicle (battery)" labels: codes 2 and 4 give mo_car with battery_type[1]; 6 and 8
     * give car with [1]; 5 and 7 give car with [0]; any other code, e.g. 1 or 0, gives mo_car with
     * [0].
     */
    public static String getTypeString (int bType) {
        String type = "";
        switch (bType){
            case 2:
            case 4:{
                type = MyApp.getApp().getString(R.string.mo_car)
                        +" ("
                        +MyApp.getApp().getResources().getStringArray(R.array.battery_type)[1]
                        + ")";
                break;
            }
            case 6:
            case 8:{
                type = MyApp.getApp().getString(R.string.car)
                        +" ("
                        +MyApp.getApp().getResources().getStringArray(R.array.battery_type)[1]
                        + ")";
                break;
            }
            case 5:
            case 7:{
                type = MyApp.getApp().getString(R.string.car)
                        +" ("
                        +MyApp.getApp().getResources().getStringArray(R.array.battery_type)[0]
                        + ")";
                break;
            }
            default:{
                type = MyApp.getApp().getString(R.string.mo_car)
                        +" ("
                        +MyApp.getApp().getResources().getStringArray(R.array.battery_type)[0]
                        + ")";
                break;
            }
        }

        return type;
    }
    /**
     * Returns only the battery part of getTypeString: codes 2, 4, 6 and 8 give battery_type[1],
     * and every other code gives battery_type[0].
     */
    public static String getTypeString2 (int bType) {
        String type = "";
        switch (bType){
            case 2:
            case 4:
            case 6:
            case 8:{
                type = MyApp.getApp().getResources().getStringArray(R.array.battery_type)[1];
                break;
            }
            case 5:
            case 7:{
                type = MyApp.getApp().getResources().getStringArray(R.array.battery_type)[0];
                break;
            }
            default:{
                type = MyApp.getApp().getResources().getStringArray(R.array.battery_type)[0];
                break;
            }
        }

        return type;
    }

    /**
     * Maps a "vehicle-battery" label back to a type code, which getTypeString turns back into the
     * same label. The battery text's index in battery_type plus 1 gives the mo_car code, and car
     * adds 4 more. So mo_car with index 1 gives 2, car with index 1 gives 6, and car with index 0
     * gives 5. Empty text or an unknown vehicle gives 1.
     */
    private int getBTypeNoActive (String typeStr) {
        if (TextUtils.isEmpty(typeStr)) {
            return 1;
        }

        // Needs a "-" in the text, since strArray[1] is read directly.
        String[] strArray = typeStr.split("-");
        String vehicleText = strArray[0];
        String batteryText = strArray[1];
        List typeList = Arrays.asList(MyApp.getApp().getResources().getStringArray(R.array.battery_type));
        String carText = MyApp.getApp().getString(R.string.car);
        String moCarText = MyApp.getApp().getString(R.string.mo_car);

        // indexOf gives -1 for battery text not in the array, so the result becomes 0 for mo_car
        // or 4 for car.
        int position = typeList.indexOf(batteryText);

        if (carText.equalsIgnoreCase(vehicleText)) {
            // car 类型的序号排在 mo_car 之后
            position += 4;
            return position + 1;
        }else if (moCarText.equalsIgnoreCase(vehicleText)) {
            return position + 1;
        }

        return 1;
    }

    public static boolean getWifiStatus (String mac) {


        // The status map is a static field of the MQTT service, keyed by MAC; until it exists, or
        // when no entry for this MAC is present, the charger is reported as not connected.
        if (MyMqttService.hashMap == null) {
            return false;
        }

        StatusBean status = MyMqttService.hashMap.get(mac);
        if (status == null) {
            return false;
        }
        return status.isConnected();
    }

    /**
     * Picks the first 10-point band the level reaches, checking from the top, e.g. 95 gives
     * power_9, 9 gives power_0, and 150 gives power_10. Only negative values reach power_default.
     */
    public static int getPowerIcon (int power) {
        if (power >= 100) {
            return R.mipmap.power_10;
        }

        if (power >= 90) {
            return R.mipmap.power_9;
        }

        if (power >= 80) {
            return R.mipmap.power_8;
        }

        if (power >= 70) {
            return R.mipmap.power_7;
        }

        if (power >= 60) {
            return R.mipmap.power_6;
        }

        if (power >= 50) {
            return R.mipmap.power_5;
        }

        if (power >= 40) {
            return R.mipmap.power_4;
        }
        if (power >= 30) {
            return R.mipmap.power_3;
        }
        if (power >= 20) {
            return R.mipmap.power_2;
        }
        if (power >= 10) {
            return R.mipmap.power_1;
        }
        if (power >= 0) {
            return R.mipmap.power_0;
        }

        return R.mipmap.power_default;
    }
}

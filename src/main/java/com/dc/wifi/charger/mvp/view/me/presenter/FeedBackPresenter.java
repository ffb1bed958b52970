/*
 * Submits a user feedback report as a multipart upload: the text fields, the app and OS versions,
 * the remembered charger mac, the mac of every cached charger, and any attached photo files. The
 * view is told only whether the server accepted it.
 */
package com.dc.wifi.charger.mvp.view.me.presenter;

import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.mvp.base.BaseObserver;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;
import com.dc.wifi.charger.mvp.view.me.interf.IFeedBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FeedBackPresenter extends BasePresenter<IFeedBack> {
    public FeedBackPresenter(IFeedBack mView) {
        super(mView);
    }

    public void submit(String content, String email, String tel, List<String> list){

        // Joins the cached macs with a trailing comma, e.g. two chargers A and B give "A,B,"; no
        // cached chargers give an empty string.
        StringBuilder mac=new StringBuilder();
        List<ChargerInfo> chargerInfos =ChargerInfoDao.getInstance().getChargerInfoList();
        if(chargerInfos !=null && chargerInfos.size()>0){
            for(ChargerInfo chargerInfo : chargerInfos){
                mac.append(chargerInfo.getMac());
                mac.append(",");
            }
        }
        // Each text value is wrapped as a text/plain part, and their order has to follow the
        // parameters of feedback.
        addNetworkObservable(apiStores1.feedback(toRequestBody("uploadReport"),
                toRequestBody(content),
                toRequestBody(AppUtils.getAppVersionName()),
                toRequestBody("1"),
                toRequestBody(Build.VERSION.RELEASE+""),
                toRequestBody(email),
                toRequestBody(tel),
                toRequestBody("YOUR_APP_KEY"),
                toRequestBody(SPUtils.getInstance().getString("last_mac","")),
                toRequestBody(mac.toString()),
                getParts(list)),
                new BaseObserver(mView){
                    @Override
                    public void onResponseSuccess(HttpResponse response) {
                        mView.result(response.isSuccess());
                    }
                });
    }

    /**
     * Turns each file path into a part named "photos" that keeps the file's own name; a null path
     * list yields no parts, so feedback can be sent without photos.
     */
    private List<MultipartBody.Part> getParts(List<String> mSelectPath){
        List<MultipartBody.Part> list=new ArrayList<>();
        if(mSelectPath==null){
            return list;
        }

        for(int i=0;i< mSelectPath.size();i++){
            File file=new File( mSelectPath.get(i));
            RequestBody requestBody=RequestBody.create(MediaType.parse("multipart/form-data"),file);
            MultipartBody.Part part=MultipartBody.Part.createFormData("photos",file.getName(),requestBody);
            list.add(part);
        }
        return list;
    }

    /**
     * Wraps a string as a text/plain body for one multipart form field.
     */
    private RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}

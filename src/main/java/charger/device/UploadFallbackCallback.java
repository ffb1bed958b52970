/*
 * Handles the reply to the device report sent without a location: a non-null reply with code 0 is
 * logged, other codes are dropped, and onFailure does nothing.
 */
package charger.device;

import com.blankj.utilcode.util.LogUtils;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import base.BaseObserver;
import base.BaseView;

public class UploadFallbackCallback extends BaseObserver {

    private final DeviceInfoPresenter presenter;

    public UploadFallbackCallback(DeviceInfoPresenter p, BaseView view) {
        super(view);
        this.presenter = p;
    }


    @Override
    public void onSuccess(HttpResponse result) {
        if (result != null && result.getCode() == 0) {
            LogUtils.e("----上传设备信息成功 Success ----");
        }
    }

    @Override
    public void onFailure(int code, String msg) {

    }
}

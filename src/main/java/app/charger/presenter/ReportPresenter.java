/*
 * Builds and sends a problem report as one multipart request. Each text field becomes a text/plain
 * body. Photo paths become file parts, and the MACs of all stored chargers are joined into one
 * field. The result is sent through apiService.upload, and only its success flag goes to the view.
 */
package app.charger.presenter;

import android.net.Uri;
import android.os.Build;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UriUtils;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.HttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import base.BaseObserver;
import base.BasePresenter;
import app.charger.db.ChargerInfoDao;
import app.util.BatteryUtils;
import view.UploadView;

public class ReportPresenter extends BasePresenter<UploadView> {


    public ReportPresenter(UploadView view) {
        super(view);
    }

    /**
     * A null list gives an empty list. A content URI is resolved to a file through UriUtils, and
     * any other string is used as a file path, so the result can hold fewer parts than there are
     * paths.
     */
    public final List<MultipartBody.Part> buildPhotoParts(List<String> photos) {
        List<MultipartBody.Part> result = new ArrayList<>();
        if (null == photos) {
            return result;
        }
        for (int i = 0; i < photos.size(); i++) {
            String path = photos.get(i);
            File file;
            if (BatteryUtils.isContentUri(path)) {
                file = UriUtils.uri2File(Uri.parse(path));
            } else {
                file = new File(path);
            }
            // A content address with no file behind it can't be sent.
            if (file == null) {
                continue;
            }
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Every photo uses the same form field, "photos", with the file's own name.
            result.add(MultipartBody.Part.createFormData("photos", file.getName(), body));
        }
        return result;
    }

    public void uploadReport(String orderId, String issueType, String remark, List<String> photos) {
        // Each MAC is followed by a comma, so two chargers give "A,B,". A null or empty store
        // gives "".
        StringBuilder builder = new StringBuilder();
        List<ChargerInfo> infos = ChargerInfoDao.getInstance().getAll();
        if (infos != null && infos.size() > 0) {
            for (ChargerInfo info : infos) {
                builder.append(info.getMac());
                builder.append(",");
            }
        }
        // Parameters are matched by position, so this order must follow the upload method's
        // signature. When no "last_mac" is stored, an empty string is sent.
        subscribe(apiService.upload(toTextBody("uploadReport"), toTextBody(orderId),
                toTextBody(DeviceUtils.getUniqueDeviceId()), toTextBody("1"),
                toTextBody(Build.VERSION.RELEASE + ""), toTextBody(issueType), toTextBody(remark),
                toTextBody("YOUR_APP_KEY"), toTextBody(SPUtils.getInstance().getString("last_mac", "")), toTextBody(builder.toString()),
                buildPhotoParts(photos)), new BaseObserver(view) {
            @Override
            public void onSuccess(HttpResponse result) {
                view.onReportResult(result.isSuccess());
            }
        });
    }

    /**
     * Wraps each plain field so it can travel as its own part of the multipart request.
     */
    public final RequestBody toTextBody(String content) {
        return RequestBody.create(MediaType.parse("text/plain"), content);
    }
}

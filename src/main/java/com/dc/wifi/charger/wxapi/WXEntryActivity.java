package com.dc.wifi.charger.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat answers the authorization request of Utils.getWeChatUserInfo here (the SDK's callback
 * activity, <package>.wxapi.WXEntryActivity). An accepted request's code goes to the login screen
 * as event 21; any other answer just closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // False when the intent holds no WeChat message; then nothing will call back, so close.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only an accepted authorization passes. A refused or cancelled one closes with no event,
        // so the login screen gets nothing.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new MsgEvent<>(21, ((SendAuth.Resp) baseResp).code));
        }
        finish();
    }
}

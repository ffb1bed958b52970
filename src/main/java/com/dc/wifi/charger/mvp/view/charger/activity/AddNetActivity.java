/*
 * Reads the three fields, passes the MAC through Utils.getMac and hands a new ChargerInfo to the
 * presenter's deviceReplace with true. The presenter reports the outcome through addResult.
 */
package com.dc.wifi.charger.mvp.view.charger.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.view.charger.interf.IAddNet;
import com.dc.wifi.charger.mvp.view.charger.presenter.AddNetPresenter;
import com.dc.wifi.charger.util.Utils;

/**
 * Adds a charger by its MAC, a name and the Wi-Fi it joins; once the server has it, it is stored,
 * selected and the main screen comes back.
 */
public class AddNetActivity extends BaseActivity<AddNetPresenter> implements IAddNet {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_net);
        setTitle(R.string.add_charger);
        presenter = new AddNetPresenter(this);
        EditText macEt = findViewById(R.id.mac);
        EditText nameEt = findViewById(R.id.name);
        EditText wifiEt = findViewById(R.id.wifi_name);
        findViewById(R.id.add).setOnClickListener(v -> {
            String mac = Utils.getMac(macEt.getText().toString().trim());
            String name = nameEt.getText().toString().trim();
            String wifiName = wifiEt.getText().toString().trim();
            // The check runs on getMac's result, so all three values must be non-empty after
            // processing. If one is empty, the prompt shows and nothing is sent.
            if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(name) || TextUtils.isEmpty(wifiName)) {
                ToastUtils.showShort(R.string.input_charger);
                return;
            }
            // Picture, model and host are left null; only name, mac and Wi-Fi name go with the
            // request.
            presenter.deviceReplace(new ChargerInfo(name, mac, null, null, wifiName, null), true);
        });
    }

    @Override
    public void addResult(boolean success) {
        // Only success shows a toast here; a failure shows nothing from this method.
        if (success) {
            ToastUtils.showShort(R.string.success);
        }
    }
}

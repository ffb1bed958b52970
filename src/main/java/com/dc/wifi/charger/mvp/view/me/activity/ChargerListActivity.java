/*
 * Keeps two parallel lists: chargers holds the ChargerInfo objects and the adapter holds their row
 * text. Both are rebuilt together in getChargerList, so a row position indexes both. onCreate asks
 * the presenter for the list. EventBus events 6, 7 and 8 reload it from the local store through
 * getChargerLocal. A long press asks for confirmation before deviceRemove, and a successful
 * removal deletes the charger locally by its MAC. The subscription lasts from onCreate to
 * onDestroy.
 */
package com.dc.wifi.charger.mvp.view.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.db.ChargerInfoDao;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.charger.activity.AddNetActivity;
import com.dc.wifi.charger.mvp.view.charger.activity.SettingsActivity;
import com.dc.wifi.charger.mvp.view.me.interf.ICharger;
import com.dc.wifi.charger.mvp.view.me.presenter.ChargerPresenter;
import com.dc.wifi.charger.util.dialog.TipDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's chargers, stored first and then as the server has them: a tap opens a charger's
 * settings, a long press removes it after a confirmation, and the button adds one.
 */
public class ChargerListActivity extends BaseActivity<ChargerPresenter> implements ICharger {

    /**
     * Same order as the adapter rows; the click and long-press handlers index it by row position.
     */
    private final List<ChargerInfo> chargers = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charger_list);
        setTitle(R.string.my_chargers);
        ListView list = findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, SettingsActivity.class);
            // The settings screen receives the MAC as stored in ChargerInfo.
            intent.putExtra("mac", chargers.get(position).getMac());
            startActivity(intent);
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmRemove(chargers.get(position));
            // Returning true consumes the long press, so the ordinary click does not also open the
            // settings.
            return true;
        });
        findViewById(R.id.add).setOnClickListener(v -> startActivity(new Intent(this, AddNetActivity.class)));
        presenter = new ChargerPresenter(this);
        EventBus.getDefault().register(this);
        presenter.getChargerList(true);
    }

    @Override
    protected void onDestroy() {
        // Unconditional, because onCreate always registers.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void confirmRemove(ChargerInfo chargerInfo) {
        TipDialog dialog = new TipDialog(this);
        dialog.show();
        // The charger's nickname fills the message's placeholder.
        dialog.setTipMessage(getString(R.string.remove_charger_tip, chargerInfo.getNickName()));
        dialog.setTipClickListener(new TipDialog.TipClickListener() {
            @Override
            public void clickSure() {
                presenter.deviceRemove(chargerInfo);
            }

            // Cancel does nothing, and the charger stays.
            @Override
            public void clickCancel() {
            }
        });
    }

    /** The stored list changed: renamed (6), added (7) or removed (8) elsewhere. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // Any other event type is ignored.
        if (event.type == 6 || event.type == 7 || event.type == 8) {
            presenter.getChargerLocal();
        }
    }

    @Override
    public void getChargerList(List<ChargerInfo> chargerInfoList) {
        // Both lists are cleared together so positions stay aligned; a null list leaves them
        // empty.
        chargers.clear();
        adapter.clear();
        if (chargerInfoList != null) {
            chargers.addAll(chargerInfoList);
        }
        for (ChargerInfo chargerInfo : chargers) {
            // Each row reads nickname, two spaces, then the MAC.
            adapter.add(chargerInfo.getNickName() + "  " + chargerInfo.getMac());
        }
    }

    /** A charger the server has removed goes from every local table with its records. */
    @Override
    public void removeResult(boolean success, ChargerInfo chargerInfo) {
        if (success) {
            // The local delete is keyed by MAC and runs only on success; a failure leaves local
            // data untouched.
            ChargerInfoDao.getInstance().delete(chargerInfo.getMac());
        }
    }
}

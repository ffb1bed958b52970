package com.dc.wifi.charger.mvp.main.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.interf.IMain;
import com.dc.wifi.charger.mvp.main.presenter.MainPresenter;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.test.frag.TestFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen: the user's chargers (stored first, then the server's; tapping one selects it)
 * and the pages of the bottom bar, the current one kept in MainModel.homePage.
 */
public class MainActivity extends BaseActivity<MainPresenter> implements IMain {

    private final List<ChargerInfo> chargers = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();
    private LinearLayout tabs;
    private ArrayAdapter<String> adapter;
    private ListView chargerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        chargerList = findViewById(R.id.charger_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        chargerList.setAdapter(adapter);
        chargerList.setOnItemClickListener((parent, view, position, id) -> {
            ChargerInfo chargerInfo = chargers.get(position);
            SPUtils.getInstance().put("last_mac", chargerInfo.getMac());
            EventBus.getDefault().post(new MsgEvent<>(5, chargerInfo));
        });
        tabs = findViewById(R.id.tabs);
        presenter = new MainPresenter(this);
        presenter.getChargerList(true);
        addPage(R.string.tab_test, new TestFragment());
        if (!pages.isEmpty()) {
            showPage(Math.min(MainModel.getInstance().getHomePage(), pages.size() - 1));
        }
    }

    private void addPage(int title, Fragment page) {
        int index = pages.size();
        pages.add(page);
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, tabs, false);
        tab.setText(title);
        tab.setOnClickListener(v -> showPage(index));
        tabs.addView(tab);
    }

    public void showPage(int index) {
        MainModel.getInstance().setHomePage(index);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, pages.get(index)).commitNow();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void getChargerList(List<ChargerInfo> data) {
        chargers.clear();
        chargers.addAll(data);
        adapter.clear();
        String lastMac = SPUtils.getInstance().getString("last_mac");
        for (ChargerInfo chargerInfo : chargers) {
            adapter.add(chargerInfo.getNickName() + "  " + chargerInfo.getMac());
        }
        chargerList.clearChoices();
        int selected = chargers.indexOf(new ChargerInfo(lastMac));
        if (selected >= 0) {
            chargerList.setItemChecked(selected, true);
        }
    }
}

/*
 * Starts the MQTT service, adds the three bottom-bar pages, asks the presenter for the chargers
 * and reopens the last page. The reply comes back in getChargerList, which rebuilds the rows and
 * ticks the charger whose mac is stored under "last_mac". Tapping a row stores that mac and posts
 * event 5, which this screen also receives, so the tick follows the choice. The screen receives
 * EventBus events from onCreate until onDestroy.
 */
package com.dc.wifi.charger.mvp.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.main.MainModel;
import com.dc.wifi.charger.mvp.main.interf.IMain;
import com.dc.wifi.charger.mvp.main.presenter.MainPresenter;
import com.dc.wifi.charger.mvp.model.ChargerInfo;
import com.dc.wifi.charger.mvp.model.MsgEvent;
import com.dc.wifi.charger.mvp.view.charger.frag.ChargerFragment;
import com.dc.wifi.charger.mvp.view.me.frag.MeFragment;

import com.dc.wifi.charger.mvp.view.test.frag.TestFragment;
import com.dc.wifi.charger.service.MyMqttService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: the user's chargers (stored first, then the server's; tapping one selects it),
 * shown above the pages by the charger page's setting button, and the pages of the bottom bar,
 * the current one kept in MainModel.homePage.
 */
public class MainActivity extends BaseActivity<MainPresenter> implements IMain {

    /**
     * Kept in the same order as the adapter rows, so a row position indexes it directly.
     */
    private final List<ChargerInfo> chargers = new ArrayList<>();
    /**
     * Page index matches tab index, because addPage appends both together.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private LinearLayout tabs;
    private ArrayAdapter<String> adapter;
    private ListView chargerList;
    private View chargerPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the link to the user's chargers; MainModel stops it on logout
        ServiceUtils.startService(MyMqttService.class);
        setContentView(R.layout.activity_main);
        chargerPanel = findViewById(R.id.charger_panel);
        chargerList = findViewById(R.id.charger_list);
        // The single-choice row layout lets setItemChecked show one tick.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        chargerList.setAdapter(adapter);
        chargerList.setOnItemClickListener((parent, view, position, id) -> {
            // Valid because getChargerList fills the adapter from this list in the same order.
            ChargerInfo chargerInfo = chargers.get(position);
            // The stored mac outlasts the screen and is what markSelected looks for.
            SPUtils.getInstance().put("last_mac", chargerInfo.getMac());
            EventBus.getDefault().post(new MsgEvent<>(5, chargerInfo));
            chargerPanel.setVisibility(View.GONE);
        });
        tabs = findViewById(R.id.tabs);
        addPage(R.string.tab_charger, new ChargerFragment());
        addPage(R.string.tab_test, new TestFragment());
        addPage(R.string.tab_me, new MeFragment());
        presenter = new MainPresenter(this);
        EventBus.getDefault().register(this);
        presenter.getChargerList(true);
        if (!pages.isEmpty()) {
            // The stored page is clamped to the last page: a stored 5 with three pages shows page
            // 2.
            showPage(Math.min(MainModel.getInstance().getHomePage(), pages.size() - 1));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Follows the selected charger (5), a new name (6), the stored list (7) and a removal (8),
     * after which the server's list decides the selection again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.type) {
            case 5:
                markSelected();
                break;
            case 6:
            case 7:
                presenter.getLocalChargerList();
                break;
            case 8:
                presenter.getChargerList(false);
                break;
        }
    }

    private void addPage(int title, Fragment page) {
        // The index is captured before the add, so each tab's listener keeps its own page: the
        // third call captures 2.
        int index = pages.size();
        pages.add(page);
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, tabs, false);
        tab.setText(title);
        tab.setOnClickListener(v -> showPage(index));
        tabs.addView(tab);
    }

    public void showPage(int index) {
        MainModel.getInstance().setHomePage(index);
        // commitNow replaces the page at once, before the tabs are marked.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, pages.get(index)).commitNow();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Only the tab at index ends up selected; all the others are cleared.
            tabs.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * The charger page's setting button: shows or hides the list of chargers to switch to.
     */
    public void onChargerTopClick() {
        chargerPanel.setVisibility(chargerPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void getChargerList(List<ChargerInfo> data) {
        // The list is replaced, not merged, so a charger missing from the reply disappears.
        chargers.clear();
        chargers.addAll(data);
        adapter.clear();
        for (ChargerInfo chargerInfo : chargers) {
            // Row text is the nickname, two spaces, then the mac.
            adapter.add(chargerInfo.getNickName() + "  " + chargerInfo.getMac());
        }
        markSelected();
    }

    private void markSelected() {
        String lastMac = SPUtils.getInstance().getString("last_mac");
        chargerList.clearChoices();
        // indexOf uses ChargerInfo.equals, which compares only mac, so a mac-only instance finds
        // the full entry.
        int selected = chargers.indexOf(new ChargerInfo(lastMac));
        if (selected >= 0) {
            chargerList.setItemChecked(selected, true);
        }
    }
}

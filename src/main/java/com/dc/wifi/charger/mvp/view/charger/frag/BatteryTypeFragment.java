/*
 * Builds one page of battery types in code. It reads names and values from two string arrays and
 * pairs each with an icon by index. It keeps the rows that suit the page position taken from the
 * arguments, and shows them in a padded RecyclerView through ChargerFragment.MyAdapt. Pages must
 * be created with newInstance, since onCreateView reads the position through requireArguments.
 */
package com.dc.wifi.charger.mvp.view.charger.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.model.TypeBean;
import com.dc.wifi.charger.util.recycler.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the battery guide (tabs of auto_charger_type_list): page 0 lists every battery
 * type, page 1 the lead-acid ones and page 2 the lithium one, in the rows of the type list.
 */
public class BatteryTypeFragment extends Fragment {

    /**
     * Bundle key for the page position, written by newInstance and read in onCreateView.
     */
    private static final String POSITION = "position";

    public static BatteryTypeFragment newInstance(int pos) {
        BatteryTypeFragment fragment = new BatteryTypeFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without newInstance, so there is no
        // default page.
        int pos = requireArguments().getInt(POSITION);
        String[] nameList = getResources().getStringArray(R.array.type_title_list);
        String[] valueList = getResources().getStringArray(R.array.type_value_list);
        // One icon per type, matched by index. The loop runs over these eight entries, so both
        // string arrays need at least eight items or the indexing throws.
        int[] imgList = {R.drawable.icon_sjsbcd, R.drawable.icon_cshcd, R.drawable.icon_sydcd, R.drawable.icon_qscdj,
                R.drawable.icon_dltb, R.drawable.icon_dtdj, R.drawable.icon_qyzp, R.drawable.icon_qzgy};
        List<TypeBean> list = new ArrayList<>();
        for (int i = 0; i < imgList.length; i++) {
            // type_title_list holds the lead-acid types first and ends with the lithium one.
            boolean lithium = i == imgList.length - 1;
            // Page 0 keeps all eight rows. Page 1 gives false == lithium, which keeps i = 0..6.
            // Page 2 keeps only i = 7. Any other position also makes the left side false, so it
            // behaves like page 1.
            if (pos == 0 || (pos == 2) == lithium) {
                list.add(new TypeBean(nameList[i], valueList[i], imgList[i]));
            }
        }
        RecyclerView rv = new RecyclerView(requireContext());
        // Padding of 16dp on the top and sides but none at the bottom.
        int padding = SizeUtils.dp2px(16);
        rv.setPadding(padding, padding, padding, 0);
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Adds a 10dp gap between rows.
        rv.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(10)));
        rv.setAdapter(new ChargerFragment.MyAdapt(R.layout.item_type_view, list));
        return rv;
    }
}

/*
 * Builds the app centre header and keeps its AppListFragment's sortType and category in step with
 * it. Picking a sort tab, or a category in the action sheet, writes the matching string into the
 * list fragment and calls its reload. onListLoading works the other way, setting the selected tab
 * and the category text from the fragment's current values.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.baselib.widget.ActionSheetDialog;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.Constants;
import com.prirarix.whistle.common.widget.SingleSelectLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of the app centre: the sort tabs (by popularity, newest first), the category chooser
 * and a link to the collected apps above one AppListFragment, which this page reloads when the
 * sort or the category changes.
 */
public class AppCenterFragment extends Fragment {
    /**
     * Indexed by tab position: tab i selects SORT_TYPES[i], so a tab at index 2 or more would run
     * past the array.
     */
    private static final String[] SORT_TYPES = {"popularity", "time"};
    /**
     * Category keys in the order the action sheet lists them; Constants.getAppCategoryName turns
     * each into the name shown.
     */
    private static final String[] CATEGORIES = {"all", "study", "life", "social", "fun", "office", "other"};
    private AppListFragment listFragment;
    private SingleSelectLayout sortLayout;
    private TextView categoryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_app_center, container, false);
        sortLayout = (SingleSelectLayout) root.findViewById(R.id.app_center_sort);
        categoryView = (TextView) root.findViewById(R.id.app_center_category);
        // After recreation the child fragment manager already holds the list fragment, so it is
        // looked up before a new one is added; otherwise a second list would be stacked in the
        // container.
        listFragment = (AppListFragment) getChildFragmentManager().findFragmentById(R.id.app_center_list_container);
        if (listFragment == null) {
            listFragment = new AppListFragment();
            getChildFragmentManager().beginTransaction().add(R.id.app_center_list_container, listFragment).commit();
        }
        sortLayout.onItemSelectListener = new SingleSelectLayout.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position, Object data) {
                listFragment.sortType = SORT_TYPES[position];
                listFragment.reload();
            }
        };
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCategory();
            }
        });
        root.findViewById(R.id.app_center_my_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyAppActivity.class));
            }
        });
        return root;
    }

    private void chooseCategory() {
        List<String> names = new ArrayList<>();
        List<View.OnClickListener> listeners = new ArrayList<>();
        // Names and listeners are built side by side, so index i of each belongs to CATEGORIES[i];
        // each listener captures its own category.
        for (final String category : CATEGORIES) {
            names.add(Constants.getAppCategoryName(getActivity(), category));
            listeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category label is not changed here; it follows once onListLoading runs.
                    listFragment.category = category;
                    listFragment.reload();
                }
            });
        }
        new ActionSheetDialog(getActivity(), "", names, listeners).show();
    }

    /** A load of the list has started: the header shows the sort and category it is for. */
    public void onListLoading() {
        // A sortType not found in SORT_TYPES leaves the tabs as they are.
        for (int i = 0; i < SORT_TYPES.length; i++) {
            if (SORT_TYPES[i].equals(listFragment.sortType)) {
                sortLayout.selectItem(i, false);
            }
        }
        categoryView.setText(Constants.getAppCategoryName(getActivity(), listFragment.category));
    }
}

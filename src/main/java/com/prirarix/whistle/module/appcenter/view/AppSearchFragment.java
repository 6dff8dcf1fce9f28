/*
 * Drives a search bar whose result panel opens and closes through SearchPanel.show. That method
 * toggles the result list, switches the host's containerView between wrap and full height, and
 * tells searchListener. Each text change runs search. An empty keyword clears the results. Any
 * other keyword opens the panel, is reported to searchOnceListener and is sent to the server for
 * opening school apps. results and the adapter's names are filled together, so a tapped row's
 * position picks its AppBean. containerView must be set before the panel is first toggled, or show
 * throws.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.listener.AppClickListener;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A search bar over a screen. Tapping it opens a result panel over the screen (the host's
 * containerView grows to fill it) listing the school's apps whose names match what is typed
 * (m=app&a=search); tapping a result opens the app. Cancel, or {@link SearchPanel#show(boolean)}
 * with false, closes the panel.
 */
public class AppSearchFragment extends Fragment {
    /** The host's view holding this fragment. */
    public View containerView;
    /**
     * Told each non-empty keyword just before its request is sent.
     */
    public OnSearchOnceListener searchOnceListener;
    /**
     * Told the new state only when the panel actually opens or closes.
     */
    public ISearchListener searchListener;
    public final SearchPanel searchPanel = new SearchPanel();

    private EditText searchEditText;
    private View clearButton;
    private ListView resultListView;
    private WhistleLoadingView loadingView;
    /**
     * Parallel to the adapter's names: entry i is the app behind row i.
     */
    private final List<AppBean> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** Opens and closes the result panel. */
    public final class SearchPanel {
        /**
         * Starts false, matching the result list hidden in onCreateView.
         */
        private boolean shown;

        public void show(boolean show) {
            // Calls that repeat the current state return here, so listeners hear only real changes
            // and the closing steps run once.
            if (show == shown) {
                return;
            }
            shown = show;
            resultListView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (!show) {
                WhistleUtils.hideSoftInput(getActivity());
                // Clearing the text fires afterTextChanged with an empty keyword, which empties
                // the results; search returns before reopening the panel for an empty keyword.
                searchEditText.setText("");
                searchEditText.clearFocus();
                loadingView.hide();
            }
            // Full height lets the panel cover the host's screen; wrap shrinks the container back
            // to the bar.
            containerView.getLayoutParams().height = show ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            containerView.requestLayout();
            if (searchListener != null) {
                searchListener.onSearchShown(show);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_app_search, container, false);
        searchEditText = (EditText) root.findViewById(R.id.item_search_et);
        clearButton = root.findViewById(R.id.item_search_clean_btn);
        resultListView = (ListView) root.findViewById(R.id.fm_search_lv_result);
        loadingView = (WhistleLoadingView) root.findViewById(R.id.fm_search_loading);
        resultListView.setVisibility(View.GONE);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultListView.setAdapter(adapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes results directly, which holds because showResults fills results
                // and the adapter in the same loop.
                new AppClickListener(getActivity(), results.get(position)).onClick(view);
            }
        });
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens on the finger lifting; returning false lets the EditText still handle the
                // touch, so it takes focus and the cursor as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchPanel.show(true);
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows the raw text while the keyword is trimmed: typing only
                // spaces shows the button, but the keyword is empty and the list is cleared.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                search(s.toString().trim());
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        root.findViewById(R.id.btn_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPanel.show(false);
            }
        });
        return root;
    }

    private void search(final String keyword) {
        // An empty keyword clears the list without a request and without opening the panel.
        if (keyword.isEmpty()) {
            showResults(new ArrayList<AppBean>());
            return;
        }
        searchPanel.show(true);
        if (searchOnceListener != null) {
            searchOnceListener.onSearchOnce(keyword);
        }
        ApiClient.getInstance().searchSchoolApp(keyword, "opening", new HttpCallback(loadingView) {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // An answer for an older keyword is dropped.
                if (keyword.equals(searchEditText.getText().toString().trim())) {
                    GetAllSchoolAppResultBean data = (GetAllSchoolAppResultBean) ((DataObject) response.data).getData();
                    // Replacing the lists rather than appending keeps results index-aligned with
                    // the rows.
                    showResults(data.getList_data());
                    // An empty answer switches the loading view to its empty state with the
                    // no-content text.
                    if (results.isEmpty()) {
                        loadingView.setEmptyTextRes(R.string.content_is_null);
                        loadingView.setState(WhistleLoadingView.STATE_EMPTY);
                    }
                }
            }
        });
    }

    private void showResults(List<AppBean> apps) {
        // Cleared together and refilled in one pass, so row i and results entry i describe the
        // same app.
        results.clear();
        adapter.clear();
        for (AppBean app : apps) {
            results.add(app);
            adapter.add(app.getApp_name());
        }
    }
}

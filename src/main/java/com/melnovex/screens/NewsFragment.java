/*
 * Loads news entries and shows them in a RecyclerView through ImageListAdapter. The events list is
 * handed to the adapter once in onCreateView. The response handler later clears and refills that
 * same list, then calls notifyDataSetChanged, so the adapter and this fragment must keep sharing
 * one list instance. A reply whose success field is not "1" shows its message, a JSON error shows
 * a failure toast, and network errors show a connection toast.
 */
package com.melnovex.screens;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.model.EventItem;
import com.melnovex.ui.ImageListAdapter;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.DividerItemDecoration;
import com.melnovex.util.ServerUrl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * News and events from newslist.php, one row each (image, title, text); tapping an image opens it
 * full screen.
 */
public class NewsFragment extends BaseFragment {

    /**
     * Shared with the adapter. Assigning a new list here instead of changing this one would leave
     * the adapter showing the old entries.
     */
    private List<EventItem> events = new ArrayList<EventItem>();
    private ImageListAdapter adapter;

    public static NewsFragment newInstance(Object... params) {
        return new NewsFragment();
    }

    @Override
    public String getFragmentTag() {
        return NewsFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With no host, the base view is returned and no list or request is set up.
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_news, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list_events);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        adapter = new ImageListAdapter(getActivity(), events);
        list.setAdapter(adapter);
        // Called after the adapter is attached, because the handler notifies it.
        loadEvents();
        return view;
    }

    private void loadEvents() {
        showLoading("Loading.....");
        RequestParams params = AppState.account.toQueryParams();
        params.put("method", "newsevent");
        new AsyncHttpClient().post(getActivity(), ServerUrl.of("https://203.0.113.10/TEDMS/api/newslist.php"), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideLoading();
                try {
                    // getString turns a numeric 1 into "1", so either form matches. A missing
                    // success key throws and ends in the catch below.
                    if (CommonUtils.sanitizeString(response.getString("success")).equals("1")) {
                        JSONArray array = response.getJSONArray("data");
                        // Cleared only after success is confirmed, so a failed reload keeps the
                        // old entries. If a later getString throws, the list is left partly filled
                        // and the adapter is not notified.
                        events.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            events.add(new EventItem(CommonUtils.sanitizeString(obj.getString("title")),
                                    CommonUtils.sanitizeString(obj.getString("information")),
                                    ServerUrl.of(CommonUtils.sanitizeString(obj.getString("image")))));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(CommonUtils.sanitizeString(response.getString("message")));
                    }
                } catch (Exception e) {
                    showToast("Failed to load....");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideLoading();
                showToast("Check your internet connection.....");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hideLoading();
                showToast("Check your internet connection.....");
            }
        });
    }
}

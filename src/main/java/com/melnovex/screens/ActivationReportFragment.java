/*
 * Fetches the account's activation records once the view is built and turns them into a table row
 * by row. onCreateView inflates the layout, keeps the TableLayout in a field, then starts
 * loadActivations. Its asynchronous handler clears the table, adds a black header row and adds one
 * row per record through addRow. A status other than 1, or any JSON error, shows a failure toast,
 * and network errors show a connection toast. The table field must be set before the response
 * arrives, which the call order in onCreateView ensures.
 */
package com.melnovex.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.ServerUrl;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * The members this account registered, as a table: date, member id, name, MSISDN, SIM serial.
 */
public class ActivationReportFragment extends BaseFragment {

    private TableLayout table;

    public static ActivationReportFragment newInstance(Object... params) {
        return new ActivationReportFragment();
    }

    @Override
    public String getFragmentTag() {
        return ActivationReportFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If host is null, the base view is returned unchanged, so no layout is inflated and no
        // request is sent.
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_activation_report, container, false);
        table = (TableLayout) view.findViewById(R.id.table_activation);
        // Runs only after table is assigned, because the response handler writes rows into it.
        loadActivations();
        return view;
    }

    private void loadActivations() {
        showLoading("Loading.....");
        // The URL passes through ServerUrl.of, so a set server.url replaces its scheme, host and
        // port. The handler runs later, when the response arrives.
        new AsyncHttpClient().post(getActivity(), ServerUrl.of("https://203.0.113.10/TEDMS/temobile/activation_report.php"),
                AppState.account.toQueryParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideLoading();
                try {
                    // optInt gives 0 when status is missing or not numeric, so such a reply counts
                    // as a failure and the previous table is left as it was.
                    if (response.optInt("status") != 1) {
                        showToast("Failed to load....");
                        return;
                    }
                    JSONArray data = response.getJSONArray("data");
                    // Clearing happens only after a good status, so a reload draws the header once
                    // instead of stacking a second table below the first.
                    table.removeAllViews();
                    addRow(Color.BLACK, Color.WHITE, "Date", "Member ID", "Name", "MSISDN", "SIM SN");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject rec = data.getJSONObject(i);
                        // getString throws when a key is missing. That jumps to the catch below
                        // and leaves the rows added so far on screen.
                        addRow(Color.TRANSPARENT, Color.BLACK,
                                CommonUtils.sanitizeString(rec.getString("created_at")),
                                CommonUtils.sanitizeString(rec.getString("member_id")),
                                CommonUtils.sanitizeString(rec.getString("member_name")),
                                CommonUtils.sanitizeString(rec.getString("msisdn")),
                                CommonUtils.sanitizeString(rec.getString("sim_serial")));
                    }
                    // An empty data array still shows the header, followed by a single-cell row.
                    if (data.length() == 0) {
                        addRow(Color.TRANSPARENT, Color.BLACK, "No records");
                        showToast("No records");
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

    /**
     * Builds a TableRow with one centred TextView per cell, padded with two spaces on each side.
     * The cell count may vary, so the "No records" row has one column while records have five.
     */
    private void addRow(int background, int textColor, String... cells) {
        TableRow row = new TableRow(getActivity());
        row.setBackgroundColor(background);
        for (String cell : cells) {
            TextView text = new TextView(getActivity());
            text.setText("  " + cell + "  ");
            text.setTextColor(textColor);
            text.setGravity(Gravity.CENTER);
            row.addView(text);
        }
        table.addView(row);
    }
}

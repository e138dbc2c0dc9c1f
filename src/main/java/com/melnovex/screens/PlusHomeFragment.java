/*
 * Home screen with the same four-button menu and notification star as the other home screen, built
 * from a different layout. onCreateView wires the sales, order, registration and wallet buttons
 * and starts with the star hidden. onStart loads the dealer's order notification count and shows
 * the star only for status 1 with a nonzero rows_count. While the star is visible, the order
 * button first posts a notification-status change and opens the orders screen from that request's
 * callbacks. While it is hidden, the order button opens the orders screen directly.
 */
package com.melnovex.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.api.JsonListener;
import com.melnovex.api.RemoteApi;
import com.melnovex.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlusHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView and null without a host. onStart uses that null to skip the
     * notification request.
     */
    private ImageView starImage;

    /**
     * Parameters are ignored and no arguments are set.
     */
    public static PlusHomeFragment newInstance(Object... params) {
        PlusHomeFragment fragment = new PlusHomeFragment();
        return fragment;
    }

    public PlusHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public String getFragmentTag() {
        return PlusHomeFragment.class.getSimpleName();
    }

    /**
     * Posts the dealer id and maps the reply to the star's visibility. A failed request leaves the
     * star as it was.
     */
    public void loadOrderNotification()
    {
        String url = CommonUtils.getApiBaseUrl(AppState.brand) + "get_dealer_order_notification.php";
        RequestParams params = new RequestParams();
        params.put("dealer_id", AppState.account.dealerId);
        RemoteApi.sendRequest("Dealer Order notification", false, this, url, params, new JsonListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int status = result.getInt("status");
                    int rowsCount = result.getInt("rows_count");
                    // Example: status 1 and rows_count 2 show the star. Status 1 and rows_count 0,
                    // or a status of 0, hide it. If either key is missing, getInt throws, the star
                    // keeps its state and a toast appears.
                    if(status == 1)
                    {
                        if(rowsCount == 0)
                        {
                            starImage.setVisibility(View.GONE);
                        }
                        else
                        {
                            starImage.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        starImage.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    showToast("Error in Parsing.....");
                }
            }
        });
    }

    /**
     * Marks the dealer's notifications through the status endpoint. Network failure and a reply
     * with a numeric status both lead to the orders screen. A reply whose status cannot be read
     * shows a toast instead.
     */
    public void updateNotificationStatus()
    {
        String url = CommonUtils.getApiBaseUrl(AppState.brand) + "change_dealer_notification_status.php";
        RequestParams params = new RequestParams();
        params.put("dealer_id", AppState.account.dealerId);
        RemoteApi.sendRequest("Dealer Notification Status", false, this, url, params, new JsonListener() {
            @Override
            public void onFailure() {
                host.pushFragment(OrdersFragment.newInstance(), false);
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Throws when status is absent or not numeric, skipping the log, the star
                    // change and the navigation.
                    int status = result.getInt("status");
                    Log.i("Status ",""+status);
                    starImage.setVisibility(View.GONE);
                    host.pushFragment(OrdersFragment.newInstance(), false);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    showToast("Error in Parsing.....");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks come only from the four buttons wired in onCreateView. Unmatched ids do nothing.
        switch (view.getId()) {
            case R.id.btn_sales:
                host.pushFragment(SalesHomeFragment.newInstance(), false);
                break;

            case R.id.btn_order:
                // The star's visibility decides whether notifications are marked before the orders
                // screen opens.
                if(starImage.getVisibility() == View.VISIBLE) {
                    updateNotificationStatus();
                }
                else
                {
                    host.pushFragment(OrdersFragment.newInstance(), false);
                }
                break;

            case R.id.btn_registration:
                host.pushFragment(RegistrationFragment.newInstance(), false);
                break;
            case R.id.btn_mywallet:
                host.pushFragment(WalletFragment.newInstance(), false);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Without a host, starImage stays null and onStart asks for no notifications.
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_plus_home, container, false);
        view.findViewById(R.id.btn_sales).setOnClickListener(this);
        view.findViewById(R.id.btn_order).setOnClickListener(this);

        view.findViewById(R.id.btn_registration).setOnClickListener(this);
        view.findViewById(R.id.btn_mywallet).setOnClickListener(this);
        starImage = (ImageView) view.findViewById(R.id.img_star);
        // Hidden until a notification reply says there are pending rows.
        starImage.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the count and updates the star.
        if (starImage != null) {
            loadOrderNotification();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}

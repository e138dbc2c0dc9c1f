/*
 * A home screen with four buttons that open the sales, orders, registration and wallet screens,
 * and a star image that flags pending dealer order notifications. onCreateView inflates the
 * layout, wires the buttons to onClick and hides the star. onStart then asks the server for the
 * dealer's order notifications and shows the star only for a reply with status 1 and a nonzero
 * rows_count. When the star is visible, tapping the order button first posts a notification-status
 * change and opens the orders screen from that request's callbacks. When the star is hidden, the
 * orders screen opens at once.
 */
package com.melnovex.screens;

import android.os.Bundle;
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

public class ExcelHomeFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set in onCreateView. It stays null when no host was present, and onStart checks that before
     * loading notifications.
     */
    private ImageView starImage;
    /**
     * Any parameters are ignored, and the fragment gets no arguments.
     */
    public static ExcelHomeFragment newInstance(Object... params) {
        ExcelHomeFragment fragment = new ExcelHomeFragment();
        return fragment;
    }

    public ExcelHomeFragment() {
        // Required empty public constructor
    }
    @Override
    public String getFragmentTag() {
        return ExcelHomeFragment.class.getSimpleName();
    }

    /**
     * Posts the logged-in dealer's id to the notification-status endpoint. onClick calls it only
     * while the star is visible. A network failure or a reply with a numeric status pushes the
     * orders screen. A reply without a readable status shows a toast and stays on this screen.
     */
    public void updateNotificationStatus()
    {
        String url = CommonUtils.getApiBaseUrl(AppState.brand) + "change_dealer_notification_status.php";
        RequestParams params = new RequestParams();
        params.put("dealer_id", AppState.account.dealerId);
        RemoteApi.sendRequest("Dealer Notification status", false, this, url, params, new JsonListener() {
            @Override
            public void onFailure() {
                host.pushFragment(OrdersFragment.newInstance(), false);
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // getInt throws when status is missing or not numeric. That skips hiding the
                    // star and opening the orders screen.
                    int status = result.getInt("status");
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

    /**
     * Asks the server how many order notifications the dealer has and sets the star from the
     * reply. A failed request leaves the star as it was, which is hidden right after onCreateView.
     */
    public void loadOrderNotification()
    {
        String url = CommonUtils.getApiBaseUrl(AppState.brand) + "get_dealer_order_notification.php";
        RequestParams params = new RequestParams();
        params.put("dealer_id", AppState.account.dealerId);
        RemoteApi.sendRequest("Dealer Order Notification", false, this, url, params, new JsonListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    int status = result.getInt("status");
                    int rowsCount = result.getInt("rows_count");
                    // Example: status 1 with rows_count 3 shows the star. Status 1 with rows_count
                    // 0, or any other status such as 0, hides it. A missing status or rows_count
                    // throws before either check and leaves the star unchanged, with a toast.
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

    @Override
    public void onClick(View view) {
        // Only the four buttons wired in onCreateView send clicks here; any other id matches no
        // case and does nothing.
        switch (view.getId()) {
            case R.id.btn_sales:
                host.pushFragment(SalesHomeFragment.newInstance(), false);
                break;

            case R.id.btn_order:
                // A visible star means the last load found pending rows, so they are marked
                // through updateNotificationStatus first and navigation waits for its reply.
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
        // Without a host nothing is inflated, starImage stays null and onStart asks for no notifications.
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_excel_home, container, false);
        view.findViewById(R.id.btn_sales).setOnClickListener(this);
        view.findViewById(R.id.btn_order).setOnClickListener(this);

        view.findViewById(R.id.btn_registration).setOnClickListener(this);
        view.findViewById(R.id.btn_mywallet).setOnClickListener(this);
        starImage = (ImageView) view.findViewById(R.id.img_star);
        // Stays hidden until a loadOrderNotification reply reports pending rows.
        starImage.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment starts, including when it is shown again, so the
        // star is refreshed then too.
        if (starImage != null) {
            loadOrderNotification();
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}

/*
 * Sales menu screen with four buttons, each opening one screen through the host: top-up, other
 * reload, bill payment and the transaction history report. onCreateView inflates the layout and
 * registers this fragment as the click listener for all four. onClick maps the clicked view's id
 * to the screen to push.
 */
package com.melnovex.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnovex.BaseFragment;
import com.melnovex.R;

public class SalesHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Parameters are ignored and no arguments are stored.
     */
    public static SalesHomeFragment newInstance(Object... params) {
        SalesHomeFragment fragment = new SalesHomeFragment();
        return fragment;
    }

    public SalesHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public String getFragmentTag() {
        return SalesHomeFragment.class.getSimpleName();
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four wired buttons match no case and do nothing.
        switch (view.getId()) {
            case R.id.btn_tunetalk_reload:
                host.pushFragment(TopupFragment.newInstance(), false);
                break;
            case R.id.btn_other_reload:
                host.pushFragment(OtherReloadFragment.newInstance(), false);
                break;
            case R.id.btn_bill_payment:
                host.pushFragment(BillPaymentFragment.newInstance(), false);
                break;
            case R.id.btn_transaction_history:
                host.pushFragment(ReportDetailFragment.newInstance(), false);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Without a host the base view is returned and no button is wired. onClick relies on host
        // to navigate.
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_sales_home_new, container, false);
        view.findViewById(R.id.btn_tunetalk_reload).setOnClickListener(this);
        view.findViewById(R.id.btn_other_reload).setOnClickListener(this);
        view.findViewById(R.id.btn_bill_payment).setOnClickListener(this);
        view.findViewById(R.id.btn_transaction_history).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}

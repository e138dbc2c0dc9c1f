/*
 * Menu screen whose two buttons push either a new order screen or the order history screen onto
 * the host. Views are inflated and wired only when host is set; otherwise the base fragment's view
 * is returned unchanged.
 */
package com.melnovex.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnovex.BaseFragment;
import com.melnovex.R;

public class OrdersFragment extends BaseFragment implements View.OnClickListener
{

    public static OrdersFragment newInstance(Object... params)
    {

        return new OrdersFragment();
    }

    @Override
    public String getFragmentTag()
    {

        return OrdersFragment.class.getSimpleName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (host == null)
        {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_orders, container, false);
        view.findViewById(R.id.btn_new_order).setOnClickListener(this);
        view.findViewById(R.id.btn_order_history).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {

        // Each button pushes a freshly created fragment, so the new order screen always starts
        // with an empty order list.
        switch (v.getId())
        {
            case R.id.btn_new_order:
                host.pushFragment(NewOrderFragment.newInstance(), false);
                break;
            case R.id.btn_order_history:
                host.pushFragment(OrdersHistoryFragment.newInstance(), false);
                break;
        }
    }
}

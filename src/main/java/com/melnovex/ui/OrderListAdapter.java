/*
 * RecyclerView adapter for TopupResponse orders. Each row shows a 1-based number, the product name
 * followed by each item's URL in parentheses, the quantity and the amount. Creation and binding
 * delegate to inflateHolder and bindItem. The orders list is held by reference, so each bind reads
 * whatever it holds at that moment.
 */
package com.melnovex.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovex.R;
import com.melnovex.model.ProductItem;
import com.melnovex.model.TopupResponse;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {

    ArrayList<TopupResponse> orders;
    Activity                 activity;

    public OrderListAdapter(ArrayList<TopupResponse> orders, Activity activity) {
        this.orders = orders;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder viewHolder, int i) {
        bindItem(viewHolder, i);
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView   numberView;
        public TextView   productNameView;
        public TextView   quantityView;
        public TextView   totalView;

        public OrderViewHolder(View view) {
            super(view);
            this.numberView = (TextView) view.findViewById(R.id.txt_no);
            this.productNameView = (TextView) view.findViewById(R.id.txt_product_name);
            this.quantityView = (TextView) view.findViewById(R.id.txt_product_qty);
            this.totalView = (TextView) view.findViewById(R.id.txt_product_total);
        }
    }

    public void bindItem(OrderViewHolder viewHolder, int i) {
        // Positions count from zero, so the first row displays "1".
        viewHolder.numberView.setText(String.valueOf(i + 1));
        TopupResponse order = orders.get(i);

        List<ProductItem> items = order.getItems();
        // Builds one "(url)" suffix per item. A product "Plan" with item URLs a and b shows as
        // "Plan(a)(b)", and an empty item list leaves the name unchanged.
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < items.size(); j++) {
            sb.append("(" + items.get(j).getUrl() + ")");
        }
        viewHolder.productNameView.setText(order.getProductName() + sb.toString());
        viewHolder.quantityView.setText(order.getQuantity());
        viewHolder.totalView.setText(order.getAmount());
    }

    public OrderViewHolder inflateHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false applies the row's own layout
        // params, while leaving the attaching to RecyclerView.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.new_order_item, viewGroup, false);
        return new OrderViewHolder(itemView);
    }
}

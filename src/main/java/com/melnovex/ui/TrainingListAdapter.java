/*
 * Adapts TrainingItem objects for a ListView, showing each row's name and detail. The tapped item
 * is passed to an optional ItemSelectListener.
 */
package com.melnovex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnovex.R;
import com.melnovex.model.TrainingItem;

public class TrainingListAdapter extends ArrayAdapter<TrainingItem> {

    Context          context;
    ItemSelectListener listener;

    public TrainingListAdapter(Context context,ItemSelectListener listener) {
        super(context, 0);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TrainingItem item = getItem(position);
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_training_item, null);
        TextView nameView = (TextView) itemView.findViewById(R.id.txtName);
        TextView detailView = (TextView) itemView.findViewById(R.id.txtDetail);
        nameView.setText(item.name);
        detailView.setText(item.detail);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });
        return itemView;
    }

}

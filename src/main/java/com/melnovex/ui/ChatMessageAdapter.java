/*
 * Adapts ChatMessage items for a ListView. Each row gets a sender or receiver layout depending on
 * whether the message's name matches the current user ID, ignoring case.
 */
package com.melnovex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnovex.R;
import com.melnovex.model.ChatMessage;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {

    Context context;
    String currentUserId;

    public ChatMessageAdapter(Context context, String currentUserId) {
        super(context, 0);
        this.context = context;
        this.currentUserId = currentUserId;
    }

    /**
     * Compares message.name to currentUserId ignoring case, so "ABC12" and "abc12" both count as
     * the sender. Both row layouts must contain CommentTextView and TimeTextView, because the same
     * lookups run on either. A fresh row is inflated on each call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = getItem(position);
        View layoutView;
        if (message.name.equalsIgnoreCase(currentUserId)) {
            layoutView = LayoutInflater.from(context).inflate(R.layout.row_sender_message_view, null);
        } else {
            layoutView = LayoutInflater.from(context).inflate(R.layout.row_receiver_message_view, null);
        }
        TextView commentView = (TextView) layoutView.findViewById(R.id.CommentTextView);
        commentView.setText(message.content);
        TextView timeView = (TextView) layoutView.findViewById(R.id.TimeTextView);
        timeView.setText(message.time);
        return layoutView;
    }

}

/*
 * Shows a chat screen that polls a server for new messages and lets the user post one. After the
 * view is created, a Handler drives a loop: a delayed fetch message calls fetchMessages, whose
 * response either appends messages and posts a scroll message or posts another fetch. The scroll
 * step moves the list to the last item, records that item's time and schedules the next fetch. The
 * shared AppState.chatStopped flag, cleared in newInstance and set in onDestroy, ends the loop.
 * Sending uses a separate request and does not touch the list.
 */
package com.melnovex.screens;

import cz.msebera.android.httpclient.Header;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.model.ChatMessage;
import com.melnovex.ui.ChatMessageAdapter;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.ServerUrl;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {

    /**
     * Clears the shared stop flag before the fragment exists, so a flag left set by a destroyed
     * instance does not block polling in the new one; extra is not read.
     */
    public static ChatFragment newInstance(Object... extra) {
        AppState.chatStopped = false;

        ChatFragment fragment = new ChatFragment();
        return fragment;
    }

    TextView agentName, agentBalance;
    EditText messageInput;
    ListView messageList;

    ChatMessageAdapter chatAdapter;

    /**
     * Handler message codes: MSG_FETCH starts a request, and MSG_SCROLL moves to the newest item
     * and then schedules the next fetch.
     */
    final int MSG_FETCH = 1;
    final int MSG_SCROLL = 2;

    /**
     * Milliseconds to wait before each scheduled poll.
     */
    final int fetchDelay = 1000;

    /**
     * Guards the adapter while the response loop appends to it and while the scroll step reads its
     * last item.
     */
    final Object listLock = new Object();

    /**
     * Time of the newest message seen, sent as the time parameter on every poll; reset to this
     * starting value whenever the view is recreated.
     */
    String lastTime = "0000-00-00";

    // Polls the chat endpoint and scrolls to the newest message until the fragment is destroyed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A fetch that arrives after onDestroy is dropped, which ends the loop because nothing
            // else reschedules it.
            if (msg.what == MSG_FETCH && !AppState.chatStopped) {
                fetchMessages();
            }

            if (msg.what == MSG_SCROLL) {
                synchronized (listLock) {
                    if (chatAdapter.getCount() > 0) {
                        messageList.setSelection(chatAdapter.getCount() - 1);

                        // Taking the time from the last adapter item means a batch of several
                        // messages leaves lastTime at the newest one; three items ending at time T
                        // leave lastTime as T.
                        lastTime = chatAdapter.getItem(chatAdapter.getCount() - 1).time;
                    }
                }

                // Every scroll, including those posted after a failed request, reschedules a
                // fetch, so an error only delays the loop by about a second.
                if (!AppState.chatStopped) {
                    scheduleFetch();
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts from an empty list and the initial time, so the first poll loads the history
        // again.
        lastTime = "0000-00-00";
        chatAdapter.clear();

        scheduleFetch();
    }

    private void validateAndSend() {
        if (messageInput.getText().toString().length() == 0) {
            showToast("Please input message");
            return;
        }

        sendMessage();
    }

    private void fetchMessages() {
        RequestParams params = AppState.account.toQueryParams();
        params.put("time", lastTime);

        String url = ServerUrl.of("https://203.0.113.10/service/api/chat.php");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // Failures go through the scroll step rather than straight to a fetch, so the loop
                // still reschedules itself.
                handler.sendEmptyMessageDelayed(MSG_SCROLL, 100);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                handler.sendEmptyMessageDelayed(MSG_SCROLL, 100);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (statusCode == 200) {
                    try {
                        if (response != null) {
                            synchronized (listLock){
                                // A non-empty batch is appended in the order received and then
                                // scrolled to; an empty batch skips scrolling and waits fetchDelay
                                // before the next poll.
                                if (response.length() > 0) {
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);

                                        ChatMessage data = new ChatMessage();
                                        data.name = CommonUtils.sanitizeString(jsonObject.getString("name"));
                                        data.content = CommonUtils.sanitizeString(jsonObject.getString("content"));
                                        data.time = CommonUtils.sanitizeString(jsonObject.getString("time"));

                                        chatAdapter.add(data);
                                    }

                                    chatAdapter.notifyDataSetChanged();
                                    handler.sendEmptyMessageDelayed(MSG_SCROLL, 100);
                                } else {
                                    handler.sendEmptyMessageDelayed(MSG_FETCH, fetchDelay);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A malformed entry stops the batch loop; routing through the scroll step
                        // keeps polling alive and takes lastTime from whatever items the adapter
                        // now holds.
                        handler.sendEmptyMessageDelayed(MSG_SCROLL, 100);
                    }
                }
            }
        });
    }

    private void scheduleFetch() {
        handler.sendEmptyMessageDelayed(MSG_FETCH, fetchDelay);
    }

    @Override
    public String getFragmentTag() {
        return ChatFragment.class.getSimpleName();
    }

    /**
     * Posts the input text; the message is not added to the list here and only appears once a
     * later poll returns it.
     */
    public void sendMessage() {
        final String message = messageInput.getText().toString();

        showLoading("Sending.....");

        RequestParams params = AppState.account.toQueryParams();
        params.put("msg", message);

        String url = CommonUtils.getApiBaseUrl(AppState.brand) + "add_msg.php";
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                hideLoading();
                showToast("Check your internet connection.....");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                hideLoading();
                showToast("Check your internet connection.....");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideLoading();

                if (statusCode == 200 && response != null) {
                    try {
                        // Any code other than 0 in the reply is reported as a failed send.
                        int code = CommonUtils.parseIntOrDefault(response.getString("code"), 0);

                        if (code != 0) {
                            showToast("Failed to send");
                        }
                    } catch (Exception ex) {
                        showToast("Failed to send");
                    }
                } else {
                    showToast("Check your internet connection.....");
                }
            }
        });

        // The field is cleared and the keyboard hidden as soon as the request is queued, before
        // any reply arrives.
        messageInput.setText("");
        hideKeyboard();
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();

        switch (id) {
            // Only the send button is handled; empty input is rejected with a toast before any
            // request is made.
            case R.id.btnMessage:
                validateAndSend();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // When the base class has no host, its view is returned as is and none of the fields below
        // are set.
        if (host == null) {
            return v;
        }

        v = inflater.inflate(R.layout.fragment_inbox, container, false);
        agentName = (TextView) v.findViewById(R.id.txtAgentName);
        agentBalance = (TextView) v.findViewById(R.id.txtAgentBalance);

        agentName.setText(AppState.account.name);
        agentBalance.setText("0");

        messageInput = (EditText) v.findViewById(R.id.txtMessage);
        messageInput.setOnKeyListener(this);

        messageList = (ListView) v.findViewById(R.id.lstContents);
        // The adapter is created here, so it already exists when onViewCreated clears it.
        chatAdapter = new ChatMessageAdapter(getActivity(), AppState.account.getDisplayId());
        messageList.setAdapter(chatAdapter);

        v.findViewById(R.id.btnMessage).setOnClickListener(this);

        return v;
    }

    @Override
    public void onDestroy() {
        // Setting the flag stops new fetches and rescheduling in the handler; messages already
        // queued still arrive but start no new request.
        AppState.chatStopped = true;
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Swallows Enter presses in the message field
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
        }

        // Other keys, and the release of Enter, pass through to the field.
        return false;
    }
}

/*
 * Lists the trainings available to the logged-in user and opens the slides for the one picked.
 * onCreateView shows the agent's name and a balance of 0, and attaches a TrainingListAdapter whose
 * selections come back to onItemSelected. onViewCreated then posts the username to the training
 * endpoint. On a reply with status 0, each entry of the result array becomes a TrainingItem added
 * to the adapter. Network failures, non-200 replies and parse errors each end in a toast, and
 * every response path hides the loading indicator first.
 */
package com.melnovex.screens;

import cz.msebera.android.httpclient.Header;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.model.TrainingItem;
import com.melnovex.ui.ItemSelectListener;
import com.melnovex.ui.TrainingListAdapter;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.ServerUrl;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingHomeFragment extends BaseFragment implements ItemSelectListener {


    public static TrainingHomeFragment newInstance(Object... params) {
        TrainingHomeFragment fragment = new TrainingHomeFragment();
        return fragment;
    }

    public TrainingHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public String getFragmentTag() {
        return TrainingHomeFragment.class.getSimpleName();
    }

    /******************************** Fields ***********************************************/
    TextView agentNameView;
    /**
     * The header views and the list are bound in onCreateView.
     */
    TextView agentBalanceView;
    ListView trainingList;
    /**
     * Created in onCreateView, which runs before onViewCreated starts the load that fills it.
     */
    TrainingListAdapter adapter;


    /**
     * The loading indicator is shown before the request and hidden at the start of each callback.
     */
    private void loadTrainings() {
        showLoading("Connecting to Server.....");

        String webApiUrl = ServerUrl.of("https://203.0.113.10/TEDMS/api/");

        String url = webApiUrl + "gettrainingid.php";
        RequestParams params = new RequestParams();
        params.put("username", AppState.account.getUsername());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(), url, params, new com.loopj.android.http.JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String result, Throwable e) {
                hideLoading();
                showToast("Check your internet connection.....");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject rootObject) {
                hideLoading();
                showToast("Check your internet connection.....");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rootObject) {
                hideLoading();
                if (statusCode == 200 && rootObject != null) {
                    try {
                        String status = rootObject.getString("status");
                        // Status is read as a string and converted with parseIntOrDefault. This
                        // endpoint uses 0 for success, unlike the notification endpoints that
                        // check for status 1.
                        if (CommonUtils.parseIntOrDefault(status, 0) == 0) {
                            JSONArray trainingArray = rootObject.getJSONArray("result");
                            // A missing field in any entry throws and jumps to the failure toast.
                            // Entries added before it stay in the adapter, and the list is not
                            // refreshed.
                            for (int index = 0; index < trainingArray.length(); index ++) {
                                JSONObject trainingJson = trainingArray.getJSONObject(index);
                                TrainingItem item = new TrainingItem();
                                item.id = CommonUtils.sanitizeString(trainingJson.getString("id"));
                                item.name = CommonUtils.sanitizeString(trainingJson.getString("name"));
                                item.detail = CommonUtils.sanitizeString(trainingJson.getString("detail"));
                                item.description = CommonUtils.sanitizeString(trainingJson.getString("description"));
                                // Only a sanitized value equal to "1" marks the training as having
                                // questions. Any other text, such as "0" or "yes", gives false.
                                item.questionRequired = CommonUtils.sanitizeString(trainingJson.getString("question_required")).equals("1");
                                adapter.add(item);
                            }
                            // Checked after the loop, so an empty result array reaches this toast
                            // and the list stays empty.
                            if(adapter.getCount()==0){
                                showToast("There is no training data..");
                            }
                            // The list is redrawn once after all entries are added, not after each
                            // one.
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast("Failed to load....");
                        }

                    } catch (Exception e) {
                        showToast("Failed to load....");
                    }
                } else {
                    showToast("Check your internet connection.....");
                }


            }
        });
    }


    @Override
    public void onItemSelected(Object item) {
        TrainingItem info = (TrainingItem) item;
        // The selected TrainingItem is passed as the slides screen's first parameter.
        host.pushFragment(TrainingSlidesFragment.newInstance(info), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_training_home, container, false);
        agentNameView = (TextView) view.findViewById(R.id.txtAgentName);
        agentBalanceView = (TextView) view.findViewById(R.id.txtAgentBalance);
        agentNameView.setText(AppState.account.name);
        agentBalanceView.setText("0");

        trainingList = (ListView) view.findViewById(R.id.lstContents);
        adapter = new TrainingListAdapter(getActivity(), this);
        trainingList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the load only after onCreateView has created the adapter.
        this.loadTrainings();
    }
}

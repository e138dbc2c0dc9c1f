/*
 * Last screen of the training quiz. It shows the number of correct answers as a read-only star
 * rating and reports the result to the server. onCreateView reads AppState.quiz.correctAnswers for
 * the rating and tints the filled stars yellow. On first creation, onViewCreated posts the
 * username, training id, correct count and the five chosen answers. Continue pops this screen and
 * pushes a new training list.
 */
package com.melnovex.screens;

import cz.msebera.android.httpclient.Header;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.util.CommonUtils;

import org.json.JSONObject;

public class TrainingResultFragment extends BaseFragment implements View.OnClickListener {
    public static TrainingResultFragment newInstance(Object... params) {
        TrainingResultFragment fragment = new TrainingResultFragment();
        return fragment;
    }

    public TrainingResultFragment() {
        // Required empty public constructor
    }

    @Override
    public String getFragmentTag() {
        return TrainingResultFragment.class.getSimpleName();
    }

    /*************************** fields ******************************************/

    TextView agentNameView;
    TextView agentBalanceView;

    /**
     * Pops one screen, this result, and pushes a new TrainingHomeFragment, which loads the
     * trainings again.
     */
    private void goToTrainingList() {
        host.popAndPushFragment(TrainingHomeFragment.newInstance(), 1);
    }
    /**
     * Reads only AppState, so the quiz must still hold the training id, the count and five
     * answered questions when this runs.
     */
    private void submitResult() {
        showLoading("Connecting to Server.....");
        String url = CommonUtils.getApiBaseUrl(AppState.brand) + "addtrainingresult.php";

        RequestParams params = new RequestParams();
        params.put("username", AppState.account.getUsername());
        params.put("training_id", AppState.quiz.trainingId);
        params.put("correct", AppState.quiz.correctAnswers);
        // Each value is the answer number from 1 to 4 that TrainingQuestionFragment stored for
        // that question.
        params.put("question1", AppState.quiz.questions.get(0).chosenAnswer);
        params.put("question2", AppState.quiz.questions.get(1).chosenAnswer);
        params.put("question3", AppState.quiz.questions.get(2).chosenAnswer);
        params.put("question4", AppState.quiz.questions.get(3).chosenAnswer);
        params.put("question5", AppState.quiz.questions.get(4).chosenAnswer);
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
                // A 200 reply with a JSON body only hides the loading indicator; nothing in the
                // body is read.
                if (statusCode == 200 && rootObject != null) {

                }
                else {
                    showToast("Check your internet connection.....");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinue:
                goToTrainingList();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_training_result, container, false);
        agentNameView = (TextView) view.findViewById(R.id.txtAgentName);
        agentBalanceView = (TextView) view.findViewById(R.id.txtAgentBalance);
        agentNameView.setText(AppState.account.name);
        agentBalanceView.setText("0");

        RatingBar rating = (RatingBar) view.findViewById(R.id.ratingResult);
        // The int count is widened to a float rating, so 3 correct answers fill three stars.
        rating.setRating(AppState.quiz.correctAnswers);
        rating.setIsIndicator(true);
        // Layer 2 is the filled-star layer in the standard rating bar drawable, so only the filled
        // stars turn yellow.
        LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);

        view.findViewById(R.id.btnContinue).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sent once: a view the system recreates (with saved state) does not resubmit the result.
        if (savedInstanceState == null) {
            this.submitResult();
        }
    }
}

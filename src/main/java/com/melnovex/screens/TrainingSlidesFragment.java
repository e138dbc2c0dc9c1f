/*
 * Shows a training's slides in a swipeable pager with a dot indicator, and offers a button that
 * starts the training's quiz when a quiz is required. newInstance stores the TrainingItem both in
 * a field and in the arguments bundle. onViewCreated restores the item from the bundle when the
 * field is empty, then calls loadTraining. loadTraining posts the training id, fills the quiz
 * object with slide names and questions, publishes it as AppState.quiz, and gives the adapter one
 * ImageSlideFragment per slide name. startQuiz writes the training id and resets the score on that
 * shared quiz, then pushes the first question screen, so it depends on a load having finished.
 */
package com.melnovex.screens;

import cz.msebera.android.httpclient.Header;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.model.TrainingQuiz;
import com.melnovex.model.TrainingItem;
import com.melnovex.model.QuizQuestion;
import com.melnovex.ui.FragmentTabAdapter;
import com.melnovex.util.CommonUtils;
import com.melnovex.util.ServerUrl;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingSlidesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set by newInstance, or restored from the arguments in onViewCreated when the system has
     * recreated the fragment.
     */
    TrainingItem training;

    TextView agentNameView;
    TextView agentBalanceView;
    View questionButton;

    FragmentTabAdapter slidesAdapter;
    
    /**
     * loadTraining replaces this object's lists and publishes this same instance as AppState.quiz.
     * Later writes through AppState.quiz therefore change this object as well.
     */
    TrainingQuiz quiz = new TrainingQuiz();  
    
    public static TrainingSlidesFragment newInstance(Object... args){
        TrainingSlidesFragment fragment = new TrainingSlidesFragment();

        // Only the first argument is used, and it is expected to be a TrainingItem.
        if(args != null && args.length > 0){
            fragment.training = (TrainingItem)args[0];
            // kept in the arguments too, for the fragment the system recreates
            Bundle arguments = new Bundle();
            arguments.putSerializable("training", fragment.training);
            fragment.setArguments(arguments);
        }

        return fragment;
    }

    @Override
     public String getFragmentTag(){
        return TrainingSlidesFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (host == null) {
            return root;
        }

        View view =  inflater.inflate(R.layout.fragment_training_slides, container, false);

        agentNameView = (TextView) view.findViewById(R.id.txtAgentName);
        agentBalanceView = (TextView) view.findViewById(R.id.txtAgentBalance);

        agentNameView.setText(AppState.account.name);
        agentBalanceView.setText("0");

        // The child fragment manager is used because the slide pages are nested inside this
        // fragment. The adapter starts empty and receives its pages in showSlides.
        slidesAdapter = new FragmentTabAdapter(getChildFragmentManager());

        ViewPager viewPager = (ViewPager)view.findViewById(R.id.slides);
        viewPager.setAdapter(slidesAdapter);
        
        CirclePageIndicator indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setStrokeColor(Color.TRANSPARENT);
        indicator.setFillColor(ContextCompat.getColor(getActivity(), R.color.indicator_active));
        indicator.setPageColor(ContextCompat.getColor(getActivity(), R.color.indicator_background));
        indicator.setRadius(10);
        questionButton = view.findViewById(R.id.btnQuestion);        
        questionButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field is null after the system recreates the fragment through its no-argument
        // constructor. The bundle copy made in newInstance restores it.
        if (training == null) {
            training = (TrainingItem) getArguments().getSerializable("training");
        }
        // The load starts before the visibility check. The question button is hidden only when the
        // training says no quiz is required.
        loadTraining();
        if(!training.questionRequired){
            questionButton.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btnQuestion:
                startQuiz();
                break;        
        }

    }
    
    private void loadTraining(){
        showLoading("Loading.....");
        RequestParams params = new RequestParams();
        params.put("trainingid", training.id);
         
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getActivity(),ServerUrl.of("https://203.0.113.10/TEDMS/api/gettraining.php"), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideLoading();
                if (statusCode == 200 && response != null) {
                    try {
                        int status = CommonUtils.parseIntOrDefault(response.getString("status"),0);
                        
                        // Slides are read with getJSONArray and getString. A missing slides array
                        // or name therefore sends the whole parse to the catch below, so the quiz
                        // is not published and no slides appear.
                        quiz.names = new ArrayList<String>();
                        JSONArray slides = response.getJSONArray("slides");
    				  	for (int i = 0; i < slides.length(); i++)     	  
    				  	{
    				  		JSONObject rec = slides.getJSONObject(i);
    				  		quiz.names.add(rec.getString("name"));  
    				  	}
						
                        quiz.questions = new ArrayList<QuizQuestion>();
                        JSONArray questions = response.getJSONArray("questions");
    				  	for (int i = 0; i < questions.length(); i++)     	  
    				  	{
    				  		// Questions are read with opt methods. Missing text fields become
    				  		// empty strings and a missing correct index becomes 0, instead of
    				  		// aborting the parse.
    				  		JSONObject rec = questions.optJSONObject(i);
    				  		QuizQuestion question = new QuizQuestion();
    				  		question.text = CommonUtils.sanitizeString(rec.optString("question"));
    				  		question.answer1 = CommonUtils.sanitizeString(rec.optString("answer1"));  
    				  		question.answer2 = CommonUtils.sanitizeString(rec.optString("answer2"));
    				  		question.answer3 = CommonUtils.sanitizeString(rec.optString("answer3"));  
    				  		question.answer4 = CommonUtils.sanitizeString(rec.optString("answer4"));
    				  		question.correctAnswer = CommonUtils.toIntOrDefault(rec.optInt("correct"),0); 
    				  		quiz.questions.add(question);
    				  	}   
                        
    				  	// The quiz is published before the slides are shown, because startQuiz and
    				  	// the question screens read AppState.quiz.
    				  	AppState.quiz = quiz;
    				  	showSlides();            
                    } 
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } 
                else{
                    // A non-200 status or an empty body leads to the same connection toast as a
                    // failed request.
                    showToast("Check your internet connection.....");
                }            

            }
            
            // The two failure overloads cover text and JSON error bodies. Both hide the loading
            // indicator and show the same toast.
            @Override
            public void onFailure(int statusCode, Header[] headers,String message,Throwable error) {
                hideLoading();
                showToast("Check your internet connection.....");
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse){
            	hideLoading();
                showToast("Check your internet connection.....");
            }
        });

    }

    /**
     * Creates one page per slide name, in the order the server sent them. Vector is used only as a
     * List implementation here.
     */
    private void showSlides(){
    	 List<Fragment> fragments = new Vector<Fragment>();
         
        for(String item : quiz.names){
            fragments.add(ImageSlideFragment.newInstance(item));
        } 
        

        slidesAdapter.setFragments(fragments);
    }
    

    private void startQuiz(){
 	   // An empty question list shows a toast instead of opening a quiz with nothing to ask.
 	   if(quiz.questions.size()==0){
 	        showToast("There is no questions. Please try again!");
 	        return;
 	    }

 	    // The training id and score are written onto the shared quiz before the first question
 	    // screen opens at index 0.
 	    AppState.quiz.trainingId = training.id;
 	    AppState.quiz.correctAnswers = 0;

 	    host.pushFragment(TrainingQuestionFragment.newInstance(0), false);
 	}
}

/*
 * Runs one step of the quiz held in AppState.quiz. Each instance gets a question index and fills
 * the question and four answer texts from that entry. It tracks the checked radio button as a
 * number from 1 to 4. On Continue it updates the shared correct-answer count and the question's
 * chosen answer. Indexes 0 to 3 push a new instance for the next index; index 4 replaces the
 * training screens with TrainingResultFragment, which reads the same shared quiz.
 */
package com.melnovex.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnovex.AppState;
import com.melnovex.BaseFragment;
import com.melnovex.R;
import com.melnovex.model.QuizQuestion;

/**
 * Shows one of the current training's questions and records the chosen answer in
 * AppState.quiz.
 */
public class TrainingQuestionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The first parameter must be an Integer question index, since the cast unboxes it. With no
     * parameters the index stays 0.
     */
    public static TrainingQuestionFragment newInstance(Object... params) {
        TrainingQuestionFragment fragment = new TrainingQuestionFragment();
        if (params != null && params.length > 0) {
            fragment.questionIndex = (int)params[0];
        }
        return fragment;
    }

    public TrainingQuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public String getFragmentTag() {
        return TrainingQuestionFragment.class.getSimpleName();
    }


    /*********************** Fields **********************************************/
    int questionIndex;
    TextView agentNameView;
    TextView agentBalanceView;
    TextView questionView;
    RadioGroup answerGroup;
    RadioButton answer1View;
    RadioButton answer2View;
    RadioButton answer3View;
    RadioButton answer4View;
    /**
     * 0 means no answer is chosen yet. The radio listener sets it to a value from 1 to 4.
     */
    int selectedAnswer = 0;
    /** Whether this question's last Continue counted a correct answer. */
    boolean scored;

    /**
     * Returns without filling the views when there is no quiz, no question list, or the index is
     * past the end of the list.
     */
    public void showQuestion() {
        if (AppState.quiz == null) return;
        if (AppState.quiz.questions == null) return;
        if (questionIndex >= AppState.quiz.questions.size()) return;

        QuizQuestion question = AppState.quiz.questions.get(questionIndex);
        questionView.setText(question.text);
        answer1View.setText(question.answer1);
        answer2View.setText(question.answer2);
        answer3View.setText(question.answer3);
        answer4View.setText(question.answer4);
    }

    private void submitAnswer() {
        // Until a radio button is checked, Continue only shows this prompt.
        if (selectedAnswer == 0) {
            showToast("Please Select Answer..");
            return;
        }
        QuizQuestion question = AppState.quiz.questions.get(questionIndex);
        // correctAnswer is the correct answer number (1 to 4). Going back and resubmitting takes back
        // the point this question scored before, so each question counts once.
        if (scored) {
            AppState.quiz.correctAnswers --;
        }
        // Example: with correctAnswer 3, choosing 3 adds a point. If this question is submitted
        // again with 2, that point is taken back and none is added.
        scored = question.correctAnswer == selectedAnswer;
        if (scored) {
            AppState.quiz.correctAnswers ++;
        }
        // chosenAnswer is the answer number that TrainingResultFragment sends to the server.
        question.chosenAnswer =  selectedAnswer;
        AppState.quiz.questions.set(questionIndex, question);
        // Index 4 is the fifth question. TrainingResultFragment reads the chosen answers at
        // indexes 0 to 4, so the quiz needs at least five questions.
        if (questionIndex == 4) {
            // popAndPushFragment pops 7 screens (the training list, the slides and the five
            // questions) before it pushes the result.
            host.popAndPushFragment(TrainingResultFragment.newInstance(), 7);
        }
        else {
            // The next question gets its own instance, and this one keeps its selectedAnswer and
            // scored values.
            host.pushFragment(TrainingQuestionFragment.newInstance(questionIndex + 1), false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinue:
                submitAnswer();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (host == null) return view;

        view = inflater.inflate(R.layout.fragment_training_question, container, false);
        agentNameView = (TextView) view.findViewById(R.id.txtAgentName);
        agentBalanceView = (TextView) view.findViewById(R.id.txtAgentBalance);
        agentNameView.setText(AppState.account.name);
        agentBalanceView.setText("0");

        questionView = (TextView) view.findViewById(R.id.txtQuestion);
        answerGroup = (RadioGroup) view.findViewById(R.id.answerRadioGroup);
        answer1View = (RadioButton) view.findViewById(R.id.answer1);
        answer2View = (RadioButton) view.findViewById(R.id.answer2);
        answer3View = (RadioButton) view.findViewById(R.id.answer3);
        answer4View = (RadioButton) view.findViewById(R.id.answer4);
        // Maps the checked radio id to an answer number from 1 to 4. A cleared group reports -1,
        // matches no branch and keeps the previous value.
        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == R.id.answer1) {
                    selectedAnswer = 1;
                }
                else if (checkId == R.id.answer2) {
                    selectedAnswer = 2;
                }
                else if (checkId == R.id.answer3) {
                    selectedAnswer = 3;
                }
                else if (checkId == R.id.answer4) {
                    selectedAnswer = 4;
                }
            }
        });

        view.findViewById(R.id.btnContinue).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the text and radio views that showQuestion writes to.
        this.showQuestion();
    }
}

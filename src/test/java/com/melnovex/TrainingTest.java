/*
 * Walks through product training on the Excel home as member 10071. openTrainings signs in and
 * hands the Product Training menu item to the home's listener. openTraining taps a list row and
 * waits for the slide pager, and answer ticks one choice and presses Continue. Screens are
 * identified by the support fragment in the container, and the back-stack depth shows which
 * screens remain stacked. member() reads the stub server's shared JSON state to check the score it
 * recorded from the answers sent.
 */
package com.melnovex;

import static com.melnovex.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.melnovex.screens.ExcelHomeFragment;
import com.melnovex.screens.ImageSlideFragment;
import com.melnovex.screens.TrainingHomeFragment;
import com.melnovex.screens.TrainingQuestionFragment;
import com.melnovex.screens.TrainingResultFragment;
import com.melnovex.screens.TrainingSlidesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Job 21: product training. Signs in as 10071, a seed member only this class uses. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingTest {

    /**
     * Answer number n maps to ANSWER[n - 1].
     */
    private static final int[] ANSWER = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};

    /**
     * The fragment currently held in the container, which is the screen on show.
     */
    private static Fragment top(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int stackSize(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().getBackStackEntryCount();
    }

    /** Signs in, picks Product Training in the MENU and waits for the list. */
    private static Activity openTrainings() throws Exception {
        Activity home = signIn(R.id.btn_tone_excel, "10071", "train123");
        // The menu is built and inflated only to obtain the MenuItem; it is never shown, and the
        // item goes straight to the home's click listener.
        PopupMenu menu = new PopupMenu(home, home.findViewById(R.id.btn_menu));
        menu.inflate(R.menu.main);
        ((PopupMenu.OnMenuItemClickListener) home).onMenuItemClick(menu.getMenu().findItem(R.id.item_product_training));
        // The list is ready once the training screen is on top with two rows.
        waitUntil(() -> top(home) instanceof TrainingHomeFragment
                && ((ListView) home.findViewById(R.id.lstContents)).getCount() == 2);
        return home;
    }

    /** Taps the list's row (after a layout pass, as the screen draws it) and waits for the slides. */
    private static void openTraining(Activity home, int row, int slides, String shot) throws Exception {
        screenshot(home, shot + "-list");
        ((ListView) home.findViewById(R.id.lstContents)).getChildAt(row).performClick();
        // Waits for the slides screen, its view and a pager holding the expected number of slides.
        waitUntil(() -> top(home) instanceof TrainingSlidesFragment && top(home).getView() != null
                && ((ViewPager) top(home).getView().findViewById(R.id.slides)).getAdapter().getCount() == slides);
        idle();
    }

    private static void answer(Activity home, int number) throws Exception {
        // The answer is given on whichever question fragment is now on top.
        View q = top(home).getView();
        ((RadioButton) q.findViewById(ANSWER[number - 1])).setChecked(true);
        q.findViewById(R.id.btnContinue).performClick();
        idle();
    }

    /** The stand-in's record of member 10071 (its training_results hold the count it computed from the answers sent). */
    private static org.json.JSONObject member() throws Exception {
        org.json.JSONArray members = stubs.StubServer.state.getJSONArray("members");
        // The loop ends only by returning the matching member; once past the end of the array,
        // getJSONObject throws JSONException.
        for (int i = 0; ; i++) {
            if (members.getJSONObject(i).getString("id").equals("10071")) {
                return members.getJSONObject(i);
            }
        }
    }

    @Test
    public void quizScoresSendsAnswersAndReturnsToTheList() throws Exception {
        Activity home = openTrainings();
        // The screen's texts serve as the failure message.
        assertTrue(texts(home), texts(home).contains("[Tone Excel Basics] [Products and plans] [Wallet Top-up]"));
        openTraining(home, 0, 3, "training");
        View slides = top(home).getView();
        assertEquals(View.VISIBLE, slides.findViewById(R.id.btnQuestion).getVisibility());
        assertEquals(View.VISIBLE, slides.findViewById(R.id.indicator).getVisibility());
        screenshot(home, "training-slides");

        slides.findViewById(R.id.btnQuestion).performClick();
        idle();
        assertTrue(texts(home), texts(home).contains("[Which app sells Tone Excel reloads?] [Tone Excel] [A web shop]"));
        screenshot(home, "training-question");
        // seed answers 1,2,3,1,2: these are right, right, wrong, right, wrong
        int[] chosen = {1, 2, 1, 1, 4};
        for (int i = 0; i < chosen.length; i++) {
            assertTrue(top(home) instanceof TrainingQuestionFragment);
            answer(home, chosen[i]);
            // After the first answer, Back returns to question one and it is answered again, yet
            // the rating still counts it once.
            if (i == 0) { // back to the first question and Continue again: it still counts once
                home.onBackPressed();
                idle();
                answer(home, chosen[0]);
            }
        }
        waitUntil(() -> top(home) instanceof TrainingResultFragment);
        // The rating bar shows the 3 right answers.
        assertEquals(3f, ((RatingBar) home.findViewById(R.id.ratingResult)).getRating(), 0f);
        // the stand-in counts the answers sent as question1..question5 against its own key
        waitUntil(() -> member().has("training_results"));
        // The stub server's own count, stored under key "1", must also be 3.
        assertEquals(3, member().getJSONObject("training_results").getInt("1"));
        // the result replaced the quiz: only the home screen stays under it
        assertEquals(2, stackSize(home));
        screenshot(home, "training-result");

        top(home).getView().findViewById(R.id.btnContinue).performClick();
        waitUntil(() -> top(home) instanceof TrainingHomeFragment
                && ((ListView) home.findViewById(R.id.lstContents)).getCount() == 2);
        // Returning to the list leaves the stack at the same depth of two.
        assertEquals(2, stackSize(home));
        // Back from the list pops to the Excel home fragment.
        home.onBackPressed();
        idle();
        assertTrue(top(home) instanceof ExcelHomeFragment);
    }

    @Test
    public void eachQuestionNeedsAnAnswerAndATrainingWithoutQuestionsHidesThem() throws Exception {
        Activity home = openTrainings();
        openTraining(home, 0, 3, "training-q");
        top(home).getView().findViewById(R.id.btnQuestion).performClick();
        idle();
        // Continue pressed with no choice ticked.
        top(home).getView().findViewById(R.id.btnContinue).performClick();
        idle();
        assertEquals("Please Select Answer..", toast());
        assertTrue(texts(home), texts(home).contains("[Which app sells Tone Excel reloads?]"));
        // The refusal keeps the question on top, with four stack entries.
        assertEquals(4, stackSize(home));

        // Two Back presses pop the question and the slides, returning to the list.
        home.onBackPressed();
        home.onBackPressed();
        idle();
        waitUntil(() -> top(home) instanceof TrainingHomeFragment);
        // Row 1 has two slides and no questions.
        openTraining(home, 1, 2, "training-noq");
        assertEquals(View.GONE, top(home).getView().findViewById(R.id.btnQuestion).getVisibility());
        screenshot(home, "training-slides-no-questions");
    }

    /** The slides screen and a slide as the system recreates them (from their arguments alone) load as before. */
    @Test
    public void slidesRecreatedFromTheirArgumentsLoadAgain() throws Exception {
        Activity home = openTrainings();
        openTraining(home, 0, 3, "training-again");
        // Built from the shown fragment's arguments alone, as the system does when it recreates a
        // fragment.
        Fragment slides = Fragment.instantiate(home, TrainingSlidesFragment.class.getName(), top(home).getArguments());
        ((FragmentHost) home).pushFragment((BaseFragment) slides, false);
        waitUntil(() -> top(home) == slides && slides.getView() != null
                && ((ViewPager) slides.getView().findViewById(R.id.slides)).getAdapter().getCount() == 3);
        // The adapter is cast to FragmentTabAdapter to take its first slide fragment.
        Fragment slide = ((com.melnovex.ui.FragmentTabAdapter) ((ViewPager) slides.getView().findViewById(R.id.slides))
                .getAdapter()).getItem(0);
        Fragment again = Fragment.instantiate(home, ImageSlideFragment.class.getName(), slide.getArguments());
        ((FragmentHost) home).pushFragment((BaseFragment) again, false);
        idle();
        // The recreated slide's image must still have its click listener.
        assertTrue(again.getView().findViewById(R.id.image).hasOnClickListeners());
    }
}

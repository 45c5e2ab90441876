/*
 * Runs the mock exam screens ExamTestCategory, ExamQuestAcitivty and ResultActivity against
 * QuizDatabase and videos from VideoServer. Tests write answers and scores straight into the
 * database to set up a state. They start activities with a Test parcel under the "test" extra and
 * feed results back with receiveResult, as Android would when a started screen finishes. Dialogs
 * are read from ShadowDialog's latest one, so each press() acts on whatever dialog the previous
 * step opened. Virtual time from idle() drives video playback, which only starts once loader
 * threads have read the file.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.VideoServer;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.TestQuest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.common.AdHelper;
import app.common.Preferences;
import quiz.data.QuizDatabase;

/** Mock exams: finishing a test, its result, restart, next and the random-test cap. */
@RunWith(RobolectricTestRunner.class)
public class ExamFlowTest {
    /**
     * Opened on the test application in setUp. Tests use it both to seed state and to check what
     * the screens saved.
     */
    private QuizDatabase db;

    @Before
    public void setUp() throws Exception {
        VideoServer.start();
        db = new QuizDatabase(RuntimeEnvironment.getApplication());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        return ((TextView) dialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    private static void press(int button) {
        dialog().findViewById(button).performClick();
        // Ten milliseconds of virtual time let the click's posted work, and any dialog it opens,
        // run before the next assertion.
        idle(10);
    }

    private static Intent with(Class<?> screen, Test test) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("test", test);
    }

    private void answer(TestQuest quest, int score) {
        // Uses the situation's begin_pos as the answer, gives the score, marks the question
        // learned and saves it, so the screens treat the question as answered.
        quest.setAnswer(quest.getQuestionVideo().getBegin_pos());
        quest.setScore(score);
        quest.setLearned(true);
        db.updateTestQuest(quest);
    }

    @org.junit.Test
    public void lastFlagFinishesWithAPassAndRestartClearsTheAnswers() throws Exception {
        Test test = db.getTest(1);
        ArrayList<TestQuest> quests = db.getTestQuestions(test, RuntimeEnvironment.getApplication());
        // Index 0 is skipped so the exam itself scores the first situation. Indexes 1 to 6 get 5
        // each, 30 points in all; the rest get 0.
        for (int i = 1; i < quests.size(); i++) {
            answer(quests.get(i), i <= 6 ? 5 : 0);
        }
        ExamQuestAcitivty exam = Robolectric.buildActivity(ExamQuestAcitivty.class, with(ExamQuestAcitivty.class, test)).setup().get();
        press(R.id.btn_ok); // the first-run guide
        // CURRENT_TEST holds the id of the test now open, 1 here.
        assertEquals(1, Preferences.getInt("CURRENT_TEST"));
        idle(100);
        flagFirstSituation(exam);

        // Flagging at about 4.5 s gave situation 1 its full 5 points, saved to the database.
        assertEquals(5, db.getTestQuestions(test, exam).get(0).getScore());
        assertEquals("Kết thúc bài thi", ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
        press(R.id.dialog_positive);
        Intent resultIntent = shadowOf(exam).getNextStartedActivity();
        Test finished = resultIntent.getParcelableExtra("test");
        assertTrue(finished.isFinish());
        // 30 from the seeded answers plus 5 from the flag gives 35.
        assertEquals(35, finished.getTotalScore());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        // 35 gets the congratulations text, while thirtyFourPointsFail shows that 34 does not.
        assertEquals(result.getString(R.string.test_congratulations),
                ((TextView) result.findViewById(R.id.tvCongratulations)).getText().toString());
        assertEquals("7", ((TextView) result.findViewById(R.id.tvPassingScore)).getText().toString());

        result.findViewById(R.id.btnRestart).performClick();
        idle(10);
        // The result screen's reply is handed back to the exam screen, which then clears the test:
        // not finished, and every answer 0 and unlearned.
        shadowOf(exam).receiveResult(resultIntent, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        idle(100);
        assertFalse(db.getTest(1).isFinish());
        for (TestQuest quest : db.getTestQuestions(test, exam)) {
            assertEquals(0, quest.getAnswer());
            assertFalse(quest.isLearned());
        }
    }

    /** Situation 1 lasts 11 s and scores 5 from 4.2 s to 5.2 s: plays it and flags it at 4.5 s. */
    private static void flagFirstSituation(ExamQuestAcitivty exam) throws InterruptedException {
        exam.findViewById(R.id.rltPlay).performClick();
        View thumb = exam.findViewById(R.id.rltSeekBarThumbBound);
        // The player's clock stands still until the video is read.
        for (int i = 0; i < 500 && ((ViewGroup.MarginLayoutParams) thumb.getLayoutParams()).leftMargin == 0; i++) {
            Thread.sleep(10);
            idle(10);
        }
        // 4500 ms of virtual time from that point puts the position just past 4.5 s.
        idle(4500);
        exam.findViewById(R.id.rltSpace).performClick();
        idle(10);
    }

    @org.junit.Test
    public void videoRetriedAfterAFailedMirrorPlaysAndTakesTheFlag() throws Exception {
        // Situation 1's stored link now points at the missing path, so flagging can only score
        // after the screen has recovered from the failed first load.
        VideoServer.failMirrorFor(1);
        Test test = db.getTest(1);
        ExamQuestAcitivty exam = Robolectric.buildActivity(ExamQuestAcitivty.class, with(ExamQuestAcitivty.class, test)).setup().get();
        press(R.id.btn_ok); // the first-run guide
        flagFirstSituation(exam);
        // An enabled pause control shows the player is running after the retry.
        assertTrue(exam.findViewById(R.id.imgPause).isEnabled());
        assertEquals(5, db.getTestQuestions(test, exam).get(0).getScore());
    }

    @org.junit.Test
    public void thirtyFourPointsFail() {
        Test test = db.getTest(2);
        // A Test built in memory and never saved is enough here, since ResultActivity gets it
        // through the intent extra.
        test.setFinish(true);
        test.setTotalScore(34);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, with(ResultActivity.class, test)).setup().get();
        assertEquals("Hãy cố gắng thêm 1 chút",
                ((TextView) result.findViewById(R.id.tvCongratulations)).getText().toString());
    }

    @org.junit.Test
    public void nextOffersTheFollowingUnfinishedTest() {
        ExamTestCategory list = Robolectric.buildActivity(ExamTestCategory.class).setup().get();
        idle(100);
        RecyclerView rows = list.findViewById(R.id.list);
        // Clicking row 0 starts the exam screen, whose intent is captured below.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rltClick).performClick();
        idle(10);
        Intent examIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ExamQuestAcitivty.class.getName(), examIntent.getComponent().getClassName());

        // The exam screen finished test 1 and its result asked for the next one.
        Test finished = db.getTest(1);
        finished.setFinish(true);
        // The finished mark is saved before the result is delivered.
        db.saveTestProgress(finished);
        Intent next = new Intent().putExtra("action", "next").putExtra("test", finished);
        shadowOf(list).receiveResult(examIntent, Activity.RESULT_OK, next);
        idle(10);

        // The dialog message must name test 2. The trailing space keeps a longer number such as 20
        // from matching.
        assertTrue(dialogMessage(), dialogMessage().contains("số 2 "));
        press(R.id.dialog_positive);
        Test offered = shadowOf(list).getNextStartedActivity().getParcelableExtra("test");
        assertEquals(2, offered.getIdTest());
    }

    @org.junit.Test
    public void theTestTakenFromNextShowsItsProgressOnReturn() {
        ActivityController<ExamTestCategory> controller = Robolectric.buildActivity(ExamTestCategory.class).setup();
        ExamTestCategory list = controller.get();
        idle(100);
        RecyclerView rows = list.findViewById(R.id.list);
        // Row 1 holds test 2. Finishing it and choosing next offers the test that row 2 shows.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rltClick).performClick();
        idle(10);
        Intent examIntent = shadowOf(list).getNextStartedActivity();
        Test finished = db.getTest(2);
        finished.setFinish(true);
        db.saveTestProgress(finished);
        shadowOf(list).receiveResult(examIntent, Activity.RESULT_OK,
                new Intent().putExtra("action", "next").putExtra("test", finished));
        idle(10);
        press(R.id.dialog_positive);
        Test offered = shadowOf(list).getNextStartedActivity().getParcelableExtra("test");
        // One question of the offered test is answered straight in the database while the list is
        // in the background.
        answer(db.getTestQuestions(offered, list).get(0), 5);

        // The lifecycle pass makes the list refresh. Row 2 then shows the in-progress label and
        // 1/10, one learned question out of ten.
        controller.pause().stop().restart().resume();
        idle(10);
        View row = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Làm tiếp", ((TextView) row.findViewById(R.id.txtAction)).getText().toString());
        assertEquals("Đã đánh dấu 1/10 video", ((TextView) row.findViewById(R.id.textViewSumQuest)).getText().toString());
    }

    @org.junit.Test
    public void resetAllClearsTheScoresAndTheDoneMarks() {
        Test test = db.getTest(1);
        for (TestQuest quest : db.getTestQuestions(test, RuntimeEnvironment.getApplication())) {
            // Every question gets 2 points, and the test is saved as finished with a total of 20.
            answer(quest, 2);
        }
        test.setFinish(true);
        test.setTotalScore(20);
        db.saveTestProgress(test);
        ExamTestCategory list = Robolectric.buildActivity(ExamTestCategory.class).setup().get();
        AdHelper.unlockPro(list);
        list.findViewById(R.id.btn_reset).performClick();
        press(R.id.dialog_positive);

        ((RecyclerView) list.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rltClick).performClick();
        idle(10);
        ExamQuestAcitivty exam = Robolectric.buildActivity(ExamQuestAcitivty.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        press(R.id.btn_ok); // the first-run guide
        // After the reset, moving on from the first situation without flagging it is refused with
        // a dialog, and every score in test 1 is back to 0.
        exam.findViewById(R.id.rltRightButton).performClick();
        idle(10);
        assertEquals("Bạn chưa hoàn thành video này", ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
        for (TestQuest quest : db.getTestQuestions(test, exam)) {
            assertEquals(0, quest.getScore());
        }
    }

    @org.junit.Test
    public void randomTestsStopAtFourteenForNonProUsers() {
        ExamTestCategory list = Robolectric.buildActivity(ExamTestCategory.class).setup().get();
        list.findViewById(R.id.btn_create_random).performClick();
        press(R.id.dialog_positive);
        // One random test of 10 situations raises the count to 4.
        assertEquals(4, db.countTests());
        assertEquals(10, db.getTestQuestions(db.getTest(4), list).size());

        // Empty Test rows fill the table up to 14. The next request adds nothing and shows the
        // upgrade message instead.
        while (db.countTests() < 14) {
            db.insertTest(new Test());
        }
        // The screen is built again so it reads the new count.
        list = Robolectric.buildActivity(ExamTestCategory.class).setup().get();
        list.findViewById(R.id.btn_create_random).performClick();
        press(R.id.dialog_positive);
        assertEquals(14, db.countTests());
        assertEquals("Bạn cần nâng cấp để sử dụng tính năng này và nhiều tính năng cao cấp khác.", dialogMessage());
    }
}

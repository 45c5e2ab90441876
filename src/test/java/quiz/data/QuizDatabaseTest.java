/*
 * Exercises QuizDatabase against the shipped database asset. It reads categories and situations
 * with their encrypted columns decoded, and saves score, mark and wrong counts along with the
 * totals built from them. It builds a random test from each category's draw, scores and resets
 * tests, and skips rows that do not decrypt. Each test gets a new QuizDatabase after
 * Preferences.init.
 */
package quiz.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideoCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.TestQuest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.common.CipherUtil;
import app.common.Preferences;

/** The shipped database asset, read and written through QuizDatabase under the data key of the native library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuizDatabaseTest {
    private Application app;
    private QuizDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Preferences.init(app);
        db = new QuizDatabase(app);
    }

    @org.junit.Test
    public void categoriesAndSituationsReadBackDecrypted() {
        // The asset ships six categories, and category 1 holds two situations.
        assertEquals(6, db.getAllQuestionCategories().size());
        assertEquals("Tình huống trên cao tốc", db.getQuestionCategory(3).getQuestName());
        ArrayList<QuestionVideo> situations = db.getQuestionsByCategory(1, app);
        assertEquals(2, situations.size());
        QuestionVideo first = situations.get(0);
        // Read as hundredths of a second, these match the 11 s length and 4.2 s to 9.2 s window
        // that LearnQuestTest flags against.
        assertEquals(1100, first.getTotal_length());
        assertEquals(420, first.getBegin_pos());
        assertEquals(920, first.getEnd_pos());
        assertEquals("http://127.0.0.1:8089/images/1.png", first.getImage());
        assertEquals("http://127.0.0.1:8089/DoneVideo/1.mp4", first.getVideoLink());
        assertTrue(first.getExplantion().startsWith("Bấm khi"));
    }

    @org.junit.Test
    public void scoreMarkAndWrongAreSavedAndCounted() {
        // Situation 3 belongs to category 2, whose total follows its score.
        QuestionVideo q = db.getQuestion(app, 3);
        q.setScore(4);
        q.setTimeSelected(1);
        db.saveQuestionScore(q);
        db.setQuestionMarked(q, true);
        q.setWrong(2);
        db.updateWrongCount(q);

        // Category 2's total equals the one saved score, 4.
        assertEquals(4, db.getQuestionCategory(2).getTotalScore());
        assertEquals(1, db.countTimeSelectedQuestions());
        assertEquals(1, db.countMarkedQuestions());
        assertEquals(3, db.getMarkedQuestions(app).get(0).getId());
        assertEquals(1, db.countWrongQuestions());
        assertEquals(2, db.getWrongQuestions(app).get(0).getWrong());

        db.setQuestionMarked(q, false);
        // After resetAllProgress, both the marked count and the category total are 0.
        db.resetAllProgress();
        assertEquals(0, db.countMarkedQuestions());
        assertEquals(0, db.getQuestionCategory(2).getTotalScore());
    }

    @org.junit.Test
    public void randomTestTakesTenQuestionsByCategoryCounts() {
        // insertTest returns the new test's id, which the drawn questions are attached to.
        int id = db.insertTest(new Test());
        for (QuestionVideoCategory c : db.getAllCategories()) {
            ArrayList<QuestionVideo> pool = new ArrayList<>(c.getListQuestion());
            // Each category's draw adds its share, and together the draws make 10.
            for (QuestionVideo q : c.getRamdomQuestion()) {
                // Drawn questions are copies, so a test's state stays off the pool's.
                assertTrue(pool.stream().noneMatch(p -> p == q));
                db.insertTestQuest(q, id);
            }
        }
        // Three tests ship in the asset, so one insert gives 4.
        assertEquals(4, db.countTests());
        assertEquals(10, db.getTestQuestions(db.getTest(id), app).size());
    }

    @org.junit.Test
    public void answeredTestIsScoredAndResetAll() {
        Test test = db.getTest(1);
        TestQuest answered = db.getTestQuestions(test, app).get(0);
        answered.setAnswer(450);
        answered.setScore(5);
        answered.setLearned(true);
        db.updateTestQuest(answered);
        test.setFinish(true);
        // The test's score sums its answered questions: one answered question of 5 gives a total
        // of 5 and a count of 1.
        db.saveTestProgress(test);
        assertEquals(5, db.getTest(1).getTotalScore());
        assertEquals(1, db.getTest(1).getCountQuestion());

        // Both resets are needed: tests lose their finish flag, and questions lose their answers.
        db.resetAllTests();
        db.resetAllTestQuests();
        assertFalse(db.getTest(1).isFinish());
        assertEquals(0, db.getTest(1).getCountQuestion());
        assertEquals(0, db.countAnsweredTestQuests());

        // The exam adds to a situation's wrong count, so its questions carry the count.
        answered.getQuestionVideo().setWrong(2);
        // The wrong count is stored on the situation and read back through the test's question.
        db.updateWrongCount(answered.getQuestionVideo());
        assertEquals(2, db.getTestQuestions(test, app).get(0).getQuestionVideo().getWrong());
    }

    @org.junit.Test
    public void rowsEncryptedUnderAnotherKeyAreNotRead() throws Exception {
        ContentValues cv = new ContentValues();
        // Re-encrypts only TOTAL_LENGTH of row 1 under a key other than the data key.
        cv.put("TOTAL_LENGTH", CipherUtil.encrypt("another-key", "1100"));
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.update("ZQUESTION", cv, "Z_PK=?", new String[] {"1"});
        sql.close();

        // Row 1 no longer decrypts and is left out rather than failing the whole read, leaving
        // only situation 2.
        ArrayList<QuestionVideo> situations = db.getQuestionsByCategory(1, app);
        assertEquals(1, situations.size());
        assertEquals(2, situations.get(0).getId());
    }
}

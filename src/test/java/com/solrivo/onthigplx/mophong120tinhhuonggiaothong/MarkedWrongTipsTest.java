/*
 * Drives the marked, wrong-answer and tips screens in Robolectric against a local video server. It
 * checks how a SPACE flag is scored, when the score appears and is stored, and how a zero score
 * puts a situation into the wrong list. The helpers share state: maker holds the marked screen
 * opened last, and the main looper's paused clock is moved by hand, mixed with real sleeps while
 * the player reads video. Each test writes marks or scores to the database before building a
 * screen, because the screens read the database when they are built.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.maker.MakerQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.tips.TipsActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.wrong.WrongQuestAcitivty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adapter2.QuestionPagerAdapter;
import adapter2.VideoPagerAdapter;
import app.common.Preferences;
import quiz.data.QuizDatabase;

/** The marked and often-wrong replays and the tips list, on the sample database and the served videos. */
@RunWith(RobolectricTestRunner.class)
public class MarkedWrongTipsTest {

    private Context context;
    private QuizDatabase db;

    @Before
    public void setUp() throws Exception {
        // The server is started before any screen is built, so the video URLs can be fetched.
        VideoServer.start();
        context = RuntimeEnvironment.getApplication();
        // The tests write marks through this instance, and the screens then read those marks.
        db = new QuizDatabase(context);
    }

    /** The player's clock stands still until the video is read; then 10 ms steps at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 1000 rounds of 10 ms of real sleep plus 10 ms of looper time,
        // about 10 s of each, before the final assert fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // The sleep gives the video reading real time to progress, and advance runs the
            // main-thread work that falls due.
            advance(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void advance(long ms) {
        // idleFor runs every main-looper task due within ms and moves the paused clock forward by
        // that amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * openMarkedScreen sets this field and the tests read it afterwards, so a test must open the
     * marked screen before using it.
     */
    private MakerQuestAcitivty maker;

    /** Marks situation 3 (13 s; its window [460, 960) in 10 ms units), last, and plants the flag at atMs on its page. */
    private View flagMarkedSituation(long atMs) throws Exception {
        // Index 2 of getAllQuestions is situation 3. It is marked before the screen is built, so
        // the screen lists it.
        db.setQuestionMarked(db.getAllQuestions(context).get(2), true);
        View page = openMarkedScreen();
        // The bottom title confirms that the first page shows situation 3 before the flag is
        // planted.
        assertEquals("Trường hợp 3/120", ((TextView) maker.findViewById(R.id.bottomTitle)).getText().toString());
        flag(page, atMs);
        return page;
    }

    /** Opens the marked screen and returns its first page. */
    private View openMarkedScreen() {
        maker = Robolectric.buildActivity(MakerQuestAcitivty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page comes from the adapter's fragment at position 0, so only the first page is
        // reachable through this helper.
        return ((VideoPagerAdapter) ((ViewPager2) maker.findViewById(R.id.viewpager)).getAdapter()).getFragment(0).getView();
    }

    /** Plays the page's video and taps SPACE at atMs. */
    private static void flag(View page, long atMs) throws Exception {
        play(page, R.id.rltPlay);
        // The clock is advanced from the moment playback is first seen moving, so the tap lands
        // about atMs into the video.
        advance(atMs);
        page.findViewById(R.id.rltSpace).performClick();
    }

    /** Taps the button (play or reset) and waits for the video to run. */
    private static void play(View page, int button) throws Exception {
        page.findViewById(button).performClick();
        // One millisecond of looper time runs the work the click posted before polling starts.
        advance(1);
        View thumb = page.findViewById(R.id.rltSeekBarThumbBound);
        // A left margin above zero on the seek thumb means playback has started to move.
        waitFor(() -> ((ViewGroup.MarginLayoutParams) thumb.getLayoutParams()).leftMargin > 0);
    }

    private static String score(View page) {
        return ((TextView) page.findViewById(R.id.tvResultScore)).getText().toString();
    }

    @Test
    public void markedSituationIsListedAndItsFlagScoredAtTheVideosEnd() throws Exception {
        // 5.1 s lies in the first fifth of the window: 5 points.
        View page = flagMarkedSituation(5100);
        // Only the marked situation is listed, so the pager has exactly one page.
        assertEquals(1, ((ViewPager2) maker.findViewById(R.id.viewpager)).getAdapter().getItemCount());
        TextView score = page.findViewById(R.id.tvResultScore);
        assertEquals(View.GONE, score.getVisibility());
        // The window is 4.6 to 9.6 s with fifths of 1 s, so 5.1 s falls in 4.6 to 5.6 s. Another 9
        // s takes the clock to about 14.1 s, past the 13 s end, where the score is shown.
        advance(9000);
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals("Kết quả của bạn: 5/5 điểm", score.getText().toString());
        // The flag time is stored once the result is shown; test 738 expects 0 when the attempt is
        // discarded.
        assertTrue(db.getMarkedQuestions(context).get(0).getTimeSelectedMaker() > 0);
    }

    @Test
    public void scoredPageReopensWithTheScoreOfItsFlag() throws Exception {
        // 6 s lies in the second fifth of the window: 4 points, kept apart from the learning score.
        flagMarkedSituation(6000);
        advance(9000);
        // Finishing and idling the screen tears it down, so the page reopened next must take its
        // score from storage rather than from the old page.
        maker.finish();
        shadowOf(Looper.getMainLooper()).idle();
        View page = openMarkedScreen();
        assertEquals("Kết quả của bạn: 4/5 điểm", score(page));
    }

    @Test
    public void attemptLeftBeforeItsResultIsDiscarded() throws Exception {
        // Marking situation 5 as well gives the pager a second page, so next has somewhere to go.
        db.setQuestionMarked(db.getAllQuestions(context).get(4), true);
        View page = flagMarkedSituation(5100);
        maker.findViewById(R.id.icon_next).performClick();
        // The page is left before the video ends. Leaving discards the flag: no score appears, and
        // the first marked question's stored flag time stays 0.
        advance(100);
        assertEquals(View.GONE, page.findViewById(R.id.tvResultScore).getVisibility());
        assertEquals(0, db.getMarkedQuestions(context).get(0).getTimeSelectedMaker());
    }

    @Test
    public void situationScoredZeroElsewhereIsInTheWrongList() throws Exception {
        // 2 s is before the window: 0 points, so the wrong count grows.
        flagMarkedSituation(2000);
        // The wrong screen is built after the zero score is saved, so situation 3 appears in it
        // with one wrong attempt.
        WrongQuestAcitivty activity = Robolectric.buildActivity(WrongQuestAcitivty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getItemCount());
        assertEquals("Trường hợp 3/120", ((TextView) activity.findViewById(R.id.bottomTitle)).getText().toString());
        View page = ((QuestionPagerAdapter) pager.getAdapter()).getFragment(0).getView();
        assertEquals("Bạn đã làm sai tình huống: 1 lần", ((TextView) page.findViewById(R.id.tvCountWrong)).getText().toString());
        // Replayed here, a flag inside the window is scored at the video's end.
        flag(page, 5100);
        // As on the marked screen, 5.1 s plus 9 s passes the 13 s end, and 5.1 s scores 5.
        advance(9000);
        assertEquals("Kết quả của bạn: 5/5 điểm", ((TextView) page.findViewById(R.id.tvResultScore)).getText().toString());
    }

    @Test
    public void resetAfterThePageWasLeftReplaysFromTheStart() throws Exception {
        // Two situations are marked so the pager can move away from page 0 and come back to it.
        db.setQuestionMarked(db.getAllQuestions(context).get(4), true);
        db.setQuestionMarked(db.getAllQuestions(context).get(2), true);
        View page = openMarkedScreen();
        // Paused at about 3 s, left and come back to: reset plays situation 3 from 0, so 5.1 s scores 5.
        play(page, R.id.rltPlay);
        advance(3000);
        // Pause, then next and previous with 100 ms after each, leaves the first page and returns
        // to it; this is the case in which reset must start over.
        page.findViewById(R.id.rltPause).performClick();
        maker.findViewById(R.id.icon_next).performClick();
        advance(100);
        maker.findViewById(R.id.icon_previous).performClick();
        advance(100);
        // Resuming from 3 s would put the tap near 8.1 s, which falls in 7.6 to 8.6 s and is worth
        // 2. The expected 5 therefore proves that reset started from 0.
        play(page, R.id.rltReset);
        advance(5100);
        page.findViewById(R.id.rltSpace).performClick();
        advance(9000);
        assertEquals("Kết quả của bạn: 5/5 điểm", score(page));
    }

    @Test
    public void wrongVideoRetriedAfterAFailedMirrorTakesTheFlag() throws Exception {
        // The zero score on the marked screen puts situation 3 into the wrong list that is opened
        // below.
        flagMarkedSituation(2000);
        // The mirror for situation 3 fails, so its video has to load on a retry before it can
        // play.
        VideoServer.failMirrorFor(3);
        // With show_score_space true the score appears at the SPACE tap, so no advance to the
        // video's end follows the flag.
        Preferences.putBoolean("show_score_space", true);
        WrongQuestAcitivty activity = Robolectric.buildActivity(WrongQuestAcitivty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((QuestionPagerAdapter) ((ViewPager2) activity.findViewById(R.id.viewpager)).getAdapter()).getFragment(0).getView();
        // With the show-at-once setting, SPACE before any flag shows no result.
        page.findViewById(R.id.rltSpace).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.tvResultScore).getVisibility());
        flag(page, 5100);
        // The score is checked right after the tap, which the setting above allows.
        assertEquals("Kết quả của bạn: 5/5 điểm", score(page));
        // The pause button must be enabled, which shows the player is still running after the
        // retry.
        assertTrue(page.findViewById(R.id.imgPause).isEnabled());
    }

    @Test
    public void tipOpensLearningAtItsSituation() throws Exception {
        TipsActivity activity = Robolectric.buildActivity(TipsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Measuring and laying out at 320 by 2000 makes the RecyclerView bind its rows, so
        // position 3 has a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        // The answer icon opens a dialog, while the tip body starts learning; both are tested on
        // the same row.
        row.findViewById(R.id.imgDesAnswer).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        row.findViewById(R.id.lnTip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes and returns the intent that the tip's startActivity
        // recorded.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearnQuestAcitivty.class.getName(), intent.getComponent().getClassName());
        // Position 3 is the fourth tip, which carries situation 4 of category 2.
        assertEquals(4, ((QuestionVideo) intent.getParcelableExtra("question")).getId());
        assertEquals(2, ((QuestionCategory) intent.getParcelableExtra("question_category")).getQuestionCategoryID());
        // Category 2 holds situations 3 and 4: learning opens on the second page.
        LearnQuestAcitivty learn = Robolectric.buildActivity(LearnQuestAcitivty.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager2) learn.findViewById(R.id.viewpager)).getCurrentItem());
    }
}

/*
 * Drives the learn-by-category flow end to end under Robolectric. openCategory taps a row in the
 * category list and starts the screen named by the intent it produces. page reaches one ViewPager2
 * page's fragment view, and play and flagAt press that page's buttons while stepping the main
 * looper. Scores are checked twice: on the page's result text, and through stored, which reads the
 * situation back from a fresh QuizDatabase. The drawer test steps the drawer's slide itself with
 * settle.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.VideoServer;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import adapter2.CategoryVideoPagerAdapter;
import app.common.Preferences;
import quiz.data.QuizDatabase;

/** Learning by category: the list opens a category's situations, a flag is scored and kept. */
@RunWith(RobolectricTestRunner.class)
public class LearnQuestTest {

    /**
     * Runs before every test, so the local video server is up before any page loads a situation.
     */
    @Before
    public void startServer() throws Exception {
        VideoServer.start();
    }

    /** Taps a category row and starts the screen it opens. */
    private static LearnQuestAcitivty openCategory(int row) {
        LearnQuestCategoryAcitivty list = Robolectric.buildActivity(LearnQuestCategoryAcitivty.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so row must
        // be one that shows after setup. The tests pair row 0 with the category 1 that stored
        // reads.
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Idling lets the click's posted work run before the started intent is read.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LearnQuestAcitivty.class.getName(), next.getComponent().getClassName());
        // The screen is built from the captured intent, so it gets whatever extras the list put in
        // it.
        LearnQuestAcitivty learn = Robolectric.buildActivity(LearnQuestAcitivty.class, next).setup().get();
        // Lets the work the screen posts during setup run before callers look at its pages.
        shadowOf(getMainLooper()).idle();
        return learn;
    }

    private static View page(LearnQuestAcitivty learn, int index) {
        ViewPager2 pager = learn.findViewById(R.id.viewpager);
        // The cast ties these tests to CategoryVideoPagerAdapter. Lookups on the returned fragment
        // view stay inside that one page.
        return ((CategoryVideoPagerAdapter) pager.getAdapter()).getFragment(index).getView();
    }

    /** Plays the page's video and lets it run to the given position before tapping SPACE. */
    private static void flagAt(View page, long positionMs) throws InterruptedException {
        flagAt(page, R.id.rltPlay, positionMs);
    }

    /** Taps the button (play or reset), waits for the video to run and taps SPACE positionMs later. */
    private static void flagAt(View page, int button, long positionMs) throws InterruptedException {
        play(page, button);
        // positionMs is counted from the moment play returns, just after the thumb leaves the
        // start. So 4500 flags at about 4.5 s into the video.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(positionMs));
        page.findViewById(R.id.rltSpace).performClick();
    }

    /** Taps the button (play or reset) and waits for the video to run. */
    private static void play(View page, int button) throws InterruptedException {
        page.findViewById(button).performClick();
        // One millisecond lets the click's posted work start playback.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        View thumb = page.findViewById(R.id.rltSeekBarThumbBound);
        // Waits until the seek thumb's left margin leaves 0, the sign that playback has moved. It
        // runs at most 1000 rounds of 10 ms, about 10 s, and then returns anyway, leaving the
        // asserts that follow to decide.
        for (int i = 0; i < 1000 && ((ViewGroup.MarginLayoutParams) thumb.getLayoutParams()).leftMargin == 0; i++) {
            // The real sleep lets work that runs on real time, outside the main looper, progress
            // as well as the looper's clock.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static String score(View page) {
        return ((TextView) page.findViewById(R.id.tvResultScore)).getText().toString();
    }

    private static QuestionVideo stored(int index) {
        // A new QuizDatabase on each call, so the value is what was saved, not the page's copy in
        // memory.
        QuizDatabase db = new QuizDatabase(RuntimeEnvironment.getApplication());
        return db.getQuestionsByCategory(1, RuntimeEnvironment.getApplication()).get(index);
    }

    @Test
    public void openingCategoryPagesItsSituations() {
        LearnQuestAcitivty learn = openCategory(0);
        ViewPager2 pager = learn.findViewById(R.id.viewpager);
        // Two pages match the two situations QuizDatabaseTest reads for category 1.
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(0, pager.getCurrentItem());
        // The title counts from 1 and over all 120 situations, not over the category.
        assertEquals("Trường hợp 1/120", ((TextView) learn.findViewById(R.id.bottomTitle)).getText().toString());
        assertEquals(View.VISIBLE, page(learn, 0).findViewById(R.id.tvGuideStart).getVisibility());
    }

    @Test
    public void flagInFirstBandScoresFiveAndOutsideTheWindowZero() throws InterruptedException {
        LearnQuestAcitivty learn = openCategory(0);
        // Situation 1: 11 s, window [4.2 s, 9.2 s), first band up to 5.2 s; the result shows at the end.
        View first = page(learn, 0);
        // 4500 ms lies in [4.2 s, 5.2 s), the first band, hence 5/5.
        flagAt(first, 4500);
        TextView score = first.findViewById(R.id.tvResultScore);
        assertEquals(View.GONE, score.getVisibility());
        // 4.5 s plus 7 s is 11.5 s, past the 11 s length, so the end has been reached.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals("Kết quả của bạn: 5/5 điểm", score.getText().toString());
        // The score is saved to the database, not only shown.
        assertEquals(5, stored(0).getScore());

        // Situation 2: 12 s, window from 4.4 s; with the show-at-once setting the result shows on SPACE.
        Preferences.putBoolean("show_score_space", true);
        ((ViewPager2) learn.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        View second = page(learn, 1);
        // 2000 ms is before the 4.4 s window start, so it scores 0.
        flagAt(second, 2000);
        score = second.findViewById(R.id.tvResultScore);
        assertEquals("Kết quả của bạn: 0/5 điểm", score.getText().toString());
        assertEquals(View.VISIBLE, score.getVisibility());
        QuestionVideo saved = stored(1);
        assertEquals(0, saved.getScore());
        // A missed flag still records a selected time and counts one wrong.
        assertTrue(saved.getTimeSelected() > 0);
        assertEquals(1, saved.getWrong());
    }

    @Test
    public void savedIndexIsReopened() {
        LearnQuestAcitivty learn = openCategory(0);
        ((ViewPager2) learn.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        // The saved index is picked up by the next open after this screen has finished.
        learn.finish();

        LearnQuestAcitivty again = openCategory(0);
        // Reopening the same category lands on the page left open, and the title follows it.
        assertEquals(1, ((ViewPager2) again.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Trường hợp 2/120", ((TextView) again.findViewById(R.id.bottomTitle)).getText().toString());
    }

    @Test
    public void resetAfterThePageWasLeftReplaysFromTheStart() throws InterruptedException {
        LearnQuestAcitivty learn = openCategory(0);
        ViewPager2 pager = learn.findViewById(R.id.viewpager);
        View first = page(learn, 0);
        // Paused at about 3 s, left and come back to: reset plays situation 1 from 0, so 4.5 s scores 5.
        play(first, R.id.rltPlay);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Pauses playback at about 3 s.
        first.findViewById(R.id.rltPause).performClick();
        // Leaving the page and coming back runs its leave path before the reset.
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(getMainLooper()).idle();
        // If reset resumed from about 3 s, 4.5 s more would flag at 7.5 s. That is inside the
        // window but past the 5.2 s first band, so 5/5 shows the video replayed from 0.
        flagAt(first, R.id.rltReset, 4500);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("Kết quả của bạn: 5/5 điểm", score(first));
    }

    @Test
    public void videoRetriedAfterAFailedMirrorPlaysAndTakesTheFlag() throws Exception {
        // Set before the screen opens, so the first page's load meets it.
        VideoServer.failMirrorFor(1);
        Preferences.putBoolean("show_score_space", true);
        LearnQuestAcitivty learn = openCategory(0);
        View first = page(learn, 0);
        // With the show-at-once setting, SPACE before any flag shows no result.
        first.findViewById(R.id.rltSpace).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.tvResultScore).getVisibility());
        flagAt(first, 4500);
        assertEquals("Kết quả của bạn: 5/5 điểm", score(first));
        // After the flag, the pause control is still enabled.
        assertTrue(first.findViewById(R.id.imgPause).isEnabled());
    }

    @Test
    public void listButtonOpensAndClosesTheList() {
        LearnQuestAcitivty learn = openCategory(0);
        DrawerLayout drawer = learn.findViewById(R.id.drawer_layout);
        // The screen sets the list's width after its first layout; lay it out again before sliding.
        drawer.requestLayout();
        // Settles once before the click, so the width applied by the new layout is in place before
        // the slide.
        settle(drawer);
        learn.findViewById(R.id.btn_list).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        learn.findViewById(R.id.btn_list).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
    }

    /** Runs the drawer's slide frame by frame, as drawing would. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms, about 0.96 s. computeScroll advances the drawer's slide because no
        // real drawing calls it here.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}

/*
 * Feeds a ViewPager2 one video fragment per question and keeps each created fragment by position,
 * so the activity can reach a page's player, release it when the page goes, refresh every score
 * switch after the setting changes, and release all players when it finishes.
 */
package adapter2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.wrongquestion.WrongQuestionVideoFragment;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One WrongQuestionVideoFragment per often-wrong question, tracked by position so the activity
 * can reach each page's player.
 */
public class QuestionPagerAdapter extends FragmentStateAdapter {

    private ArrayList<QuestionVideo> questions;
    /**
     * Filled only by createFragment; a recreated page overwrites its entry, and a page never
     * created or already removed returns null from getFragment.
     */
    private Map<Integer, WrongQuestionVideoFragment> fragments = new HashMap<>();

    public QuestionPagerAdapter(FragmentActivity activity, ArrayList<QuestionVideo> questions) {
        super(activity);
        this.questions = questions;
    }

    /**
     * Releases the page's player and forgets the page.
     */
    public void removeFragment(int position) {
        WrongQuestionVideoFragment fragment = fragments.remove(position);
        if (fragment != null) {
            fragment.releasePlayer();
        }
    }

    /**
     * Brings every page's score switch in line with the stored setting.
     */
    public void refresh() {
        for (WrongQuestionVideoFragment fragment : fragments.values()) {
            fragment.syncShowScoreSwitch();
        }
    }

    public void release() {
        // Players are released, but the fragments stay in the map.
        for (WrongQuestionVideoFragment fragment : fragments.values()) {
            fragment.releasePlayer();
        }
    }

    public WrongQuestionVideoFragment getFragment(int position) {
        return fragments.get(position);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The fragment is given its position as well as its question.
        WrongQuestionVideoFragment fragment = WrongQuestionVideoFragment.newInstance(questions.get(position), position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}

/*
 * Feeds ViewPager2 with one exam-question fragment per TestQuest, each built with the shared Test
 * and its position. Created fragments are kept in a position-keyed map so that the caller can push
 * changes to pages already made. These changes are refreshing score switches, updating result
 * views, handing in a new question list, and releasing players one at a time or all together.
 * Every bulk method catches the first exception and stops there, so fragments later in the map's
 * iteration order may be skipped.
 */
package adapter2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.exam.question.QuestionVideoFragment;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.TestQuest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TestPagerAdapter extends FragmentStateAdapter {

    private ArrayList<TestQuest> testQuests;
    private Test test;
    /**
     * Pages made by createFragment, keyed by position; only removeFragment deletes entries.
     */
    private Map<Integer, Fragment> fragments = new HashMap<>();

    public TestPagerAdapter(FragmentActivity fragmentActivity, ArrayList<TestQuest> questions, Test test) {
        super(fragmentActivity);
        this.test = test;
        this.testQuests = questions;
    }

    public void refreshScoreSwitches(){
        try {
            Iterator hmIterator = fragments.entrySet().iterator();
            while (hmIterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry) hmIterator.next();
                QuestionVideoFragment fragment = (QuestionVideoFragment)mapElement.getValue();
                if (fragment!=null){
                    fragment.refreshScoreSwitch();
                }
            }
        } catch (Exception e) {

        }
    }

    public void updateResultViews(){
        try {
            Iterator hmIterator = fragments.entrySet().iterator();
            while (hmIterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry) hmIterator.next();
                QuestionVideoFragment fragment = (QuestionVideoFragment)mapElement.getValue();
                if (fragment!=null){
                    fragment.updateResultView();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * For each tracked page, refreshes its result view and then gives it the item at the same
     * position in the new list. The adapter's own testQuests is not replaced, so getItemCount and
     * later createFragment calls still use the list given to the constructor. A tracked position
     * past the end of the new list throws IndexOutOfBoundsException, which is caught and ends the
     * loop.
     */
    public void updateQuestions(ArrayList<TestQuest> questions){
        try {
            Iterator hmIterator = fragments.entrySet().iterator();
            while (hmIterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry) hmIterator.next();
                QuestionVideoFragment fragment = (QuestionVideoFragment)mapElement.getValue();
                // Keys are boxed Integers put by createFragment; the cast unboxes them.
                int position = (int) mapElement.getKey();
                if (fragment!=null){
                    fragment.updateResultView();
                    fragment.setQuestion(questions.get(position));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Releases first, removes second: a missing fragment or a failing release leaves the map
     * unchanged.
     */
    public void removeFragment(int position) {
        try {
            getFragment(position).releasePlayer();
            fragments.remove(position);
        } catch (Exception e) {

        }
    }

    public void releaseAllFragments() {
        try {
            Iterator hmIterator = fragments.entrySet().iterator();
            while (hmIterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry) hmIterator.next();
                QuestionVideoFragment fragment = (QuestionVideoFragment)mapElement.getValue();
                if (fragment!=null){
                    fragment.releasePlayer();
                }
            }
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Overwrites any earlier entry at this position, so each index maps to the page made most
        // recently.
        QuestionVideoFragment fragment = QuestionVideoFragment.newInstance(testQuests.get(position), test, position);
        fragments.put(position, fragment);
        return fragment;
    }

    public QuestionVideoFragment getFragment(int position) {
        return (QuestionVideoFragment) fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return testQuests.size();
    }
}

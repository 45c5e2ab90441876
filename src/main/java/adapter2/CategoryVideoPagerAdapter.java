/*
 * Supplies ViewPager2 with one QuestionVideoFragment per video, built from the video at its
 * position plus the shared category. Every fragment it creates is also recorded in a
 * position-keyed map, and the bulk methods use that map to reach pages already made.
 * refreshScoreSwitches asks each page to resync its score switch, and releaseAllFragments releases
 * each player. removeFragment releases one page and drops it from the map. Entries leave the map
 * only through removeFragment, and creating a page again at the same position overwrites the
 * earlier entry.
 */
package adapter2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.video.question.QuestionVideoFragment;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CategoryVideoPagerAdapter extends FragmentStateAdapter {

    private ArrayList<QuestionVideo> videos;
    private QuestionCategory category;
    /**
     * Pages made by createFragment, keyed by adapter position; the pager discarding a page does
     * not remove its entry here.
     */
    private Map<Integer, Fragment> fragments = new HashMap<>();

    public CategoryVideoPagerAdapter(FragmentActivity fragmentActivity, ArrayList<QuestionVideo> videos, QuestionCategory category) {
        super(fragmentActivity);
        this.videos = videos;
        this.category = category;
    }

    /**
     * Any exception, including a failed cast, is caught and silently ends the loop, so fragments
     * later in iteration order are skipped.
     */
    public void refreshScoreSwitches() {
        try {
            Iterator hmIterator = fragments.entrySet().iterator();
            while (hmIterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry) hmIterator.next();
                QuestionVideoFragment fragment = (QuestionVideoFragment)mapElement.getValue();
                if (fragment!=null){
                    fragment.syncScoreSwitch();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Releases the player before removing the entry; if no fragment is tracked at position, or
     * releasePlayer throws, the exception is swallowed and the map keeps its entry.
     */
    public void removeFragment(int position) {
        try {
            getFragment(position).releasePlayer();
            fragments.remove(position);
        } catch (Exception e) {

        }
    }

    /**
     * The first exception ends the loop, leaving later fragments with their players.
     */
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
        // Replaces any earlier entry at this position, so the map holds the most recent page made
        // for each index.
        QuestionVideoFragment fragment = QuestionVideoFragment.newInstance(videos.get(position), category, position);
        fragments.put(position, fragment);
        return fragment;
    }

    public QuestionVideoFragment getFragment(int position) {
        return (QuestionVideoFragment) fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

}

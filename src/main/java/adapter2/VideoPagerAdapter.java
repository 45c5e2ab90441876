/*
 * Pages through quiz videos in ViewPager2, one fragment per QuestionVideo, created with only the
 * video and its position. Each created fragment is stored in a position-keyed map.
 * refreshScoreSwitches and releaseAllFragments walk that map, and removeFragment looks up one
 * entry in it, so all three act only on pages already made.
 */
package adapter2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.quiz.QuestionVideoFragment;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoPagerAdapter extends FragmentStateAdapter {

    private ArrayList<QuestionVideo> videos;
    /**
     * Position to the most recently created fragment there; only removeFragment deletes entries.
     */
    private Map<Integer, Fragment> fragments = new HashMap<>();

    public VideoPagerAdapter(FragmentActivity fragmentActivity, ArrayList<QuestionVideo> videos) {
        super(fragmentActivity);
        this.videos = videos;
    }

    /**
     * Calls loadShowScore on every tracked fragment. An exception from one fragment is swallowed
     * and the loop goes on with the next.
     */
    public void refreshScoreSwitches() {
        try {
            Iterator hmIterator = fragments.entrySet().iterator();
            while (hmIterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry) hmIterator.next();
                QuestionVideoFragment fragment = (QuestionVideoFragment)mapElement.getValue();
                if (fragment!=null){
                    try {
                        fragment.loadShowScore();
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * A missing fragment or a throwing releasePlayer is swallowed and the entry stays in the map.
     */
    public void removeFragment(int position) {
        try {
            getFragment(position).releasePlayer();
            fragments.remove(position);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike refreshScoreSwitches, there is no per-fragment catch or null check here, so the first
     * exception ends the loop and later fragments keep their players.
     */
    public void releaseAllFragments() {
        try {
            Iterator hmIterator = fragments.entrySet().iterator();
            while (hmIterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry) hmIterator.next();
                QuestionVideoFragment fragment = (QuestionVideoFragment)mapElement.getValue();
                fragment.releasePlayer();
            }
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Overwrites any previous entry at this position.
        QuestionVideoFragment fragment = QuestionVideoFragment.newInstance(videos.get(position), position);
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

/*
 * Gives video-question fragments a flag for whether their views exist and a way to load or clear a
 * native ad in a container.
 */
package app.base;

import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

/**
 * Base of the video-question fragments: knows whether its views exist and shows native ads in
 * its host activity's way.
 */
public class BaseFragment extends Fragment {
    /** True from onCreateView to onDestroyView; subclasses set it. */
    public boolean isViewCreated = false;

    public void loadNativeAd(RelativeLayout container) {
        // Does nothing when the fragment is detached or its host is another activity type.
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).loadNativeAd(container);
    }

    public void destroyNativeAd(RelativeLayout container) {
        if (container != null) container.removeAllViews();
    }
}

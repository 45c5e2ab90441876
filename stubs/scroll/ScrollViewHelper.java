// Over-scroll helper stand-in: lets the fragments' scroll view show its edge effect when pulled past an end.
package scroll;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollViewHelper {

    private ScrollViewHelper() {
    }

    public static void setUp(ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}

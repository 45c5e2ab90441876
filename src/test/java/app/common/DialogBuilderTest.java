/*
 * Checks with Robolectric that a two-button dialog from DialogBuilder runs only the listener of
 * the button tapped, and that the tap closes the dialog.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    @Test
    public void buttonRunsItsOwnListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The StringBuilder records which listeners ran. If the positive listener also fired, the
        // text would differ from negative alone.
        final StringBuilder clicked = new StringBuilder();
        Dialog dialog = new DialogBuilder.Builder(activity)
                .setTitle("Title")
                .setMessage("Message")
                .setPositiveText("OK")
                .setNegativeText("Cancel")
                .onPositive(() -> clicked.append("positive"))
                .onNegative(() -> clicked.append("negative"))
                .show();

        // The button is found by its layout id, so the test also depends on dialog_negative
        // existing in the dialog layout.
        dialog.findViewById(R.id.dialog_negative).performClick();

        assertEquals("negative", clicked.toString());
        // isShowing being false shows that the tap dismisses the dialog, even though the listener
        // itself does not close anything.
        assertFalse(dialog.isShowing());
    }
}

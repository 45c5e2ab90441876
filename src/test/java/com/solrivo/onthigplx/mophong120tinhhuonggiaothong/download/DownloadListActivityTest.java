/*
 * Exercises DownloadListActivity's 13-row list against files served by VideoServer: the images
 * archive in row 0 and situation videos below it. Tests drive the real activity through its
 * lifecycle controller and read each row's status text and button after forcing a layout. They
 * poll with real sleeps, because downloads run on other threads while the main looper only
 * advances when idled. The network switch toggles a Wi-Fi-only mode; on Robolectric's mobile
 * network, that mode keeps started downloads queued.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.App;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.VideoServer;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.UnlockProActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.common.AdHelper;
import app.common.DownloadUtil;
import app.common.Preferences;

/** The offline download screen against the served files: rows 0 (images zip) and 1 (situation 1). */
@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

    private ActivityController<DownloadListActivity> controller;
    private DownloadListActivity activity;

    @Before
    public void setUp() throws Exception {
        VideoServer.start();
        // setup() runs create, start and resume. The idle then lets posted list updates run before
        // any row is read.
        controller = Robolectric.buildActivity(DownloadListActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Without a window the RecyclerView never lays itself out, so a fixed 1080 by 8000 pass
        // creates the child views. The child index is taken as the adapter position, which holds
        // while the list sits at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getChildAt(position);
    }

    private String status(int position) {
        return ((TextView) row(position).findViewById(R.id.status_TextView)).getText().toString();
    }

    private void tap(int position) {
        row(position).findViewById(R.id.actionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(int position, String status) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart, about 5 s in all. The assertion after the loop fails
        // with the last status seen.
        for (int i = 0; i < 200 && !status.equals(status(position)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(status, status(position));
    }

    @Test
    public void imagesZipDownloadsIntoTheCacheAndIsUnpackedOnLeaving() throws Exception {
        // 13 rows: the archive plus the situation videos.
        assertEquals(13, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.download), ((Button) row(0).findViewById(R.id.actionButton)).getText());
        tap(0);
        waitFor(0, "Đã tải xong");
        assertTrue(App.getCache(activity).isCached(DownloadUtil.getDoneImageUrl(activity)));
        // The finished archive row hides its button; its holder, recycled for a video row, shows it again.
        RecyclerView list = activity.findViewById(R.id.list);
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(0);
        assertEquals(View.INVISIBLE, recycled.itemView.findViewById(R.id.actionButton).getVisibility());
        list.getAdapter().bindViewHolder(recycled, 1);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.actionButton).getVisibility());

        // The archive is unpacked as the activity is torn down, so the extracted TH1.webp is
        // checked only after destroy.
        controller.pause().stop().destroy();
        assertTrue(new File(activity.getCacheDir(), "img_app/doneimg/TH1.webp").exists());
    }

    @Test
    public void pausedVideoWaitsAndResumesToCompletionWhileAwayThenViews() throws Exception {
        // Robolectric's network is mobile: with Wi-Fi only, the started download waits queued.
        activity.<View>findViewById(R.id.networkSwitch).performClick();
        tap(1);
        waitFor(1, "Đang chờ tải");
        // The 200 ms real wait shows that the queued download does not start while only mobile
        // data is available.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Đang chờ tải", status(1));
        tap(1);
        waitFor(1, "Tạm dừng");
        activity.<View>findViewById(R.id.networkSwitch).performClick();
        // Turning Wi-Fi-only off again does not restart a paused row: 200 ms later it still shows
        // the paused status.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tạm dừng", status(1));

        // Another screen is open while it finishes: the row catches up on return.
        row(1).findViewById(R.id.actionButton).performClick();
        controller.pause().stop();
        String url = DownloadUtil.getVideoUrl(activity, 1);
        // Polls the cache directly, for up to about 5 s, because the row is not refreshed while
        // the screen is stopped.
        for (int i = 0; i < 200 && !App.getCache(activity).isCached(url); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After restart and resume the row must catch up with the finished download, and the URL's
        // boolean preference must be true.
        assertEquals("Đã tải xong", status(1));
        assertTrue(Preferences.getBoolean(url, false));

        tap(1);
        // Tapping a finished row starts LearnQuestAcitivty with that row's QuestionVideo, id 1 for
        // row 1.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearnQuestAcitivty.class.getName(), view.getComponent().getClassName());
        assertEquals(1, ((QuestionVideo) view.getExtras().getParcelable("question")).getId());
    }

    @Test
    public void downloadAllIsRefusedWithTheUpgradeDialogForNonProUsers() {
        activity.findViewById(R.id.beginUsing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // For a non-pro user the download-all button only opens the dialog; row 1's button still
        // reads download, so nothing started.
        assertEquals(activity.getString(R.string.download), ((Button) row(1).findViewById(R.id.actionButton)).getText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(UnlockProActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void proUserStartsAndPausesAllDownloads() throws Exception {
        AdHelper.unlockPro(activity);
        View all = activity.findViewById(R.id.beginUsing);
        TextView label = activity.findViewById(R.id.tvDownload);
        activity.<View>findViewById(R.id.networkSwitch).performClick();
        // With Wi-Fi-only on, the first click queues every row, the archive included, so all 13
        // must reach the waiting status.
        all.performClick();
        assertEquals("Dừng tải tất cả bài học", label.getText().toString());
        for (int i = 0; i < 13; i++) waitFor(i, "Đang chờ tải");
        // A second click pauses all 13 rows and restores the label.
        all.performClick();
        assertEquals("Tải lần lượt tất cả bài học", label.getText().toString());
        for (int i = 0; i < 13; i++) waitFor(i, "Tạm dừng");

        activity.<View>findViewById(R.id.networkSwitch).performClick();
        // After Wi-Fi-only is switched off, a third click starts the rows again, and each one must
        // reach the finished status within its poll.
        all.performClick();
        for (int i = 0; i < 13; i++) waitFor(i, "Đã tải xong");
    }
}

/*
 * Screen that lists the downloads of one Fetch group and lets the user pause, resume or retry each
 * one, or start and pause them all. onCreate builds a FetchManager, creates the DownloadAdapter
 * with this activity as its action listener, loads the group into setupList and pauses everything.
 * setupList puts the .zip entry first and the .mp4 entries in numeric order, then shows the
 * adapter through a NativeAdAdapter. The fetchListener is attached in onCreate and onResume and
 * removed in onPause; each callback updates the adapter and refreshes the matching row. The
 * start-all state survives recreation under "begindown", and onDestroy unpacks a finished archive
 * into the cache.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.download;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.RelativeLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.App;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.tonyodev.fetch2.Download;

import app.common.AdHelper;
import app.common.DialogBuilder;
import app.common.DownloadUtil;
import app.common.FileUtils;
import app.common.Preferences;

import fetchhttp.HttpDownloader;

import downloads.DownloadActionListener;
import downloads.DownloadLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fetch.DownloadStatus;
import fetch.FetchConfig;
import fetch.FetchError;
import fetch.FetchListener;
import fetch.FetchListenerAdapter;
import fetch.FetchManager;
import fetch.NetworkType;

import videolist.NativeAdAdapter;

import fetchcore.DownloaderType;

public class DownloadListActivity extends BaseActivity implements DownloadActionListener
{
    /**
     * The Fetch group this screen shows; the same id goes to DownloadLoader and to
     * getDownloadsByGroup.
     */
    private static final int GROUP_ID = -1246295935;
    private FetchManager downloader;
    private DownloadAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout downloadAllButton;
    private CustomTextView downloadButtonText;
    private android.widget.RelativeLayout rightContentLayout;
    private AppCompatImageView lockIcon;
    /**
     * True after the start-all button has started every download. It decides what the next click
     * does and is saved under "begindown".
     */
    private boolean downloadingAll = false;

    /**
     * Builds the group's download requests and hands them to the manager. The callback
     * onListLoaded has an empty body, so the rows come from the getDownloadsByGroup call in
     * onCreate.
     */
    private void loadDownloadList()
    {
        final List downloadInfoList = DownloadLoader.loadDownloads(GROUP_ID, this);
        downloader.getDownloads(downloadInfoList, list -> onListLoaded(list));
    }

    /**
     * Works on a copy, so removing the archive does not change the list passed in.
     */
    private void setupList(List<Download> list)
    {
        int zipFileIndex = -1;

        ArrayList<Download> rows = new ArrayList<>(list);

        // Only the first entry whose guessed file name contains ".zip" is taken out.
        for (int i = 0; i < rows.size(); i++)
        {
            if (URLUtil.guessFileName(rows.get(i).getUrl(), null, null).contains(".zip"))
            {
                zipFileIndex = i;
                break;
            }
        }

        Download zipDownload = null;
        if(zipFileIndex >= 0)
        {
            zipDownload = rows.remove(zipFileIndex);
        }

        // Sorts by the number in the file name, not by text. The names 10.mp4, 2.mp4 and 1.mp4
        // become 1, 2, 10, where string order would give 1, 10, 2. A name that is not a number
        // makes parseInt throw.
        Collections.sort(rows, new Comparator<Download>()
        {
            @Override
            public int compare(Download left, Download right)
            {
                int leftIndex = Integer.parseInt(URLUtil.guessFileName(left.getUrl(), null, null)
                        .replace(".mp4", ""));

                int rightIndex = Integer.parseInt(URLUtil.guessFileName(right.getUrl(), null, null)
                        .replace(".mp4", ""));

                if(leftIndex == rightIndex) return 0;
                else
                if(leftIndex > rightIndex) return 1;
                else return -1;
            }
        });
        // The archive entry always takes the first row, the videos follow by number.
        rows.add(0, zipDownload);

        // Each row goes through addOrUpdate, so a download the adapter already holds, for example
        // one added by onAdded, is updated in place instead of listed twice.
        for(Download download : rows)
        {
            adapter.addOrUpdate(download);
        }

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Pro users, disabled ads or shouldShowAd returning false give a wrapper with the
        // interstitial unit id, first position 0 and interval 0. Otherwise the native unit id is
        // used, with the first ad at 4 and an interval of 2. Either way the list shows
        // DownloadAdapter through a NativeAdAdapter, which the fetchListener callbacks check for
        // before refreshing rows.
        if(AdHelper.isPro(this) || !AdHelper.adsEnabled || !AdHelper.shouldShowAd(this))
        {
            NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder
                    .create(this,
                            AdHelper.getInterstitialAdUnitId(),
                            adapter,
                            "medium")
                    .setFirstAdPosition(0)
                    .setAdInterval(0)
                    .build();
            recyclerView.setAdapter(nativeAdAdapter);
        }
        else
        {
            NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder
                    .create(this,
                            AdHelper.getNativeAdUnitId(),
                            adapter,
                            "medium")
                    .setFirstAdPosition(4)
                    .setAdInterval(2)
                    .build();
            recyclerView.setAdapter(nativeAdAdapter);
        }
    }

    private static void onListLoaded(List<?> downloadInfoList) { }

    /**
     * Checked limits downloads to Wi-Fi; unchecked allows any network.
     */
    private void onNetworkSwitched(CompoundButton compoundButton, boolean isChecked)
    {
        if (isChecked) {
            downloader.setNetworkType(NetworkType.WIFI_ONLY);
        } else {
            downloader.setNetworkType(NetworkType.ALL);
        }
    }

    /**
     * Must run after setContentView, since every view here is looked up in that layout.
     */
    private void initViews()
    {
        styleButton(findViewById(R.id.btn_back));
        downloadAllButton = findViewById(R.id.beginUsing);
        rightContentLayout = findViewById(R.id.rltRightContent);
        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
        downloadButtonText = findViewById(R.id.tvDownload);

        lockIcon = findViewById(R.id.imLock);
        // The lock icon is shown only to users who are not pro, matching the check in the
        // download-all handler.
        if(AdHelper.isPro(this))
        {
            lockIcon.setVisibility(View.GONE);
        }
        else
        {
            lockIcon.setVisibility(View.VISIBLE);
        }
        ((SwitchCompat) findViewById(R.id.networkSwitch))
                .setOnCheckedChangeListener((compoundButton, isChecked) -> onNetworkSwitched(compoundButton, isChecked));

        downloadAllButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For pro users each click toggles between startAll and pauseAll and swaps the
                // button text.
                if(AdHelper.isPro(DownloadListActivity.this))
                {
                    if(!downloadingAll)
                    {
                        downloadingAll = true;
                        downloader.startAll();
                        downloadButtonText.setText("Dừng tải tất cả bài học");
                    }
                    else
                    {
                        downloadingAll = false;
                        downloader.pauseAll();
                        downloadButtonText.setText("Tải lần lượt tất cả bài học");
                    }
                }
                else
                {
                    // Users who are not pro get an upgrade dialog instead, and its positive button
                    // opens openUnlockPro.
                    new DialogBuilder.Builder(DownloadListActivity.this).setTitle("Tải video học ngoại tuyến")
                            .setMessage("Bạn cần nâng cấp để sử dụng tính năng này và nhiều tính năng cao cấp khác.")
                            .setPositiveText(getString(R.string.text_ok))
                            .onPositive(new DialogBuilder.ConfirmListener()
                            {
                                @Override
                                public void onClick()
                                {
                                    DownloadListActivity.this.openUnlockPro();
                                }
                            }).show();
                }
            }
        });

        // In landscape, when the layout has the right panel, its width is set to the shorter
        // screen side; a 1920 by 1080 screen gives 1080. The change is posted with a 10 ms delay
        // and followed by a parent requestLayout so the new width gets laid out.
        if(!DownloadUtil.isPortrait(this) && rightContentLayout != null)
        {
            android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)rightContentLayout.getLayoutParams();
            int rightWidth = DownloadUtil.getScreenWidth(this) < DownloadUtil.getScreenHeight(this) ?
                            DownloadUtil.getScreenWidth(this) : DownloadUtil.getScreenHeight(this);
            rightContentLayout.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    layoutParams.width = rightWidth;
                    rightContentLayout.setLayoutParams(layoutParams);
                    rightContentLayout.invalidate();
                    rightContentLayout.getParent().requestLayout();
                }
            }, 10);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so it is already false when the base class's onCreate runs.
        bannerEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);

        initViews();

        // Allows at most 3 downloads at once, each through the parallel HTTP downloader.
        FetchConfig fetchConfig = new FetchConfig.Builder(this)
                .setConcurrentLimit(3)
                .setDownloader(new HttpDownloader(DownloaderType.Mode.PARALLEL))
                .setNamespace("DownloadListActivity")
                .build();
        downloader = FetchManager.Factory.create(fetchConfig);
        loadDownloadList();

        // The adapter must exist before getDownloadsByGroup's callback runs setupList and before
        // any fetchListener callback uses it.
        adapter = new DownloadAdapter(this);
        downloader.getDownloadsByGroup(GROUP_ID, list -> setupList(list))
                .addListener(fetchListener);
        // Every download is paused on entry. Downloads start again only through a row button, the
        // start-all button or a restored "begindown" flag.
        downloader.pauseAll();

        // Restores the start-all state saved by onSaveInstanceState and applies it to the manager
        // and the button text.
        if(savedInstanceState != null)
        {
            downloadingAll = savedInstanceState.getBoolean("begindown");
            if(downloadingAll)
            {
                downloadingAll = true;
                downloader.startAll();
                downloadButtonText.setText("Dừng tải tất cả bài học");
            }
            else
            {
                downloadingAll = false;
                downloader.pauseAll();
                downloadButtonText.setText("Tải lần lượt tất cả bài học");
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Finds the cached file for the done-image URL. If it exists and
        // cache/img_app/doneimg/TH1.webp does not, it is unzipped into cache/img_app.
        String doneImgUrl = DownloadUtil.getDoneImageUrl(this);
        String doneImgPath = App.getCache(this).getCachedPath(doneImgUrl);

        // The check on TH1.webp keeps the archive from being unpacked again on every exit once it
        // has been extracted.
        if(new File(doneImgPath).exists())
        {
            boolean isExists = new File(getCacheDir().toString()
                    + "/img_app/doneimg/TH1.webp").exists();

            if(!isExists)
            {
                String toPath = getCacheDir().toString() + "/img_app";
                try
                {
                    FileUtils.unzip(doneImgPath, toPath);
                }
                catch (Exception e)
                {

                }
            }
        }

        // The manager is closed only after the unpacking and super.onDestroy, and is not used
        // afterwards.
        super.onDestroy();
        downloader.close();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Rows stop receiving updates while the screen is paused; onResume adds the listener back.
        downloader.removeListener(fetchListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // notify: each row catches up with what its download did while the screen was away.
        downloader.addListener(fetchListener, true);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Each callback stores the download with updateDownload and then refreshes the returned
     * position through the NativeAdAdapter. Callbacks other than onProgress pass an ETA of -1 and
     * a speed of 0, which clears both texts on the row. onAdded instead goes through addOrUpdate,
     * which notifies the adapter itself.
     */
    private final FetchListener fetchListener = new FetchListenerAdapter()
    {
        @Override
        public void onQueued(Download download, boolean waitingOnNetwork)
        {
            int position = adapter.updateDownload(download, -1, 0);
            // Skips the refresh while the list does not have a NativeAdAdapter set.
            if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NativeAdAdapter))return;
            ((NativeAdAdapter)recyclerView.getAdapter()).refreshItem(position);
        }

        @Override
        public void onCompleted(Download download)
        {
            // A completed download stores true under its URL in Preferences, which keeps a record
            // of finished files by address.
            String url = download != null ? download.getUrl() : "";
            if (download.getStatus() == DownloadStatus.COMPLETED)
            {
                Preferences.putBoolean(url, true);
            }
            int position = adapter.updateDownload(download, -1, 0);
            if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NativeAdAdapter))return;
            ((NativeAdAdapter)recyclerView.getAdapter()).refreshItem(position);
        }

        @Override
        public void onDeleted(Download download)
        {
            int position = adapter.updateDownload(download, -1, 0);
            if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NativeAdAdapter))return;
            ((NativeAdAdapter)recyclerView.getAdapter()).refreshItem(position);
        }

        @Override
        public void onPaused(Download download)
        {
            int position = adapter.updateDownload(download, -1, 0);
            if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NativeAdAdapter))return;
            ((NativeAdAdapter)recyclerView.getAdapter()).refreshItem(position);
        }

        @Override
        public void onResumed(Download download)
        {
            int position = adapter.updateDownload(download, -1, 0);
            if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NativeAdAdapter))return;
            ((NativeAdAdapter)recyclerView.getAdapter()).refreshItem(position);
        }

        @Override
        public void onError(Download download, FetchError error, Throwable throwable)
        {
            super.onError(download, error, throwable);

            int position = adapter.updateDownload(download, -1, 0);
            if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NativeAdAdapter))return;
            ((NativeAdAdapter)recyclerView.getAdapter()).refreshItem(position);
        }

        @Override
        public void onAdded(Download download)
        {
            // No row refresh is needed here because addOrUpdate notifies DownloadAdapter itself.
            adapter.addOrUpdate(download);
        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond)
        {
            // The only callback that passes a real ETA and speed to the row.
            int position = adapter.updateDownload(download, etaInMilliSeconds, downloadedBytesPerSecond);
            if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NativeAdAdapter))return;
            ((NativeAdAdapter)recyclerView.getAdapter()).refreshItem(position);
        }

        @Override
        public void onDownloading(Download download)
        {
            int position = adapter.updateDownload(download, -1, 0);
            if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NativeAdAdapter))return;
            ((NativeAdAdapter)recyclerView.getAdapter()).refreshItem(position);
        }

        @Override
        public void onRemoved(Download download)
        {
            int position = adapter.updateDownload(download, -1, 0);
            if(recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NativeAdAdapter))return;
            ((NativeAdAdapter)recyclerView.getAdapter()).refreshItem(position);
        }
    };

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restart or keep pausing all downloads after recreation.
        outState.putBoolean("begindown", downloadingAll);
    }

    /**
     * The three DownloadActionListener methods forward the row buttons' requests to the manager by
     * download id.
     */
    @Override
    public void pause(int downloadId)
    {
        downloader.pause(downloadId);
    }

    @Override
    public void resume(int downloadId)
    {
        downloader.resume(downloadId);
    }

    @Override
    public void retry(int downloadId)
    {
        downloader.retry(downloadId);
    }
}

/*
 * RecyclerView adapter that shows one row per download: a title, a status text, progress, ETA and
 * speed, plus one action button whose label and handler depend on the download's status. Rows live
 * in an internal item list keyed by download id. addOrUpdate inserts or replaces an item and
 * notifies the adapter itself. updateDownload changes or removes an item and only returns its
 * position, so the caller has to refresh that row. Button clicks disable the button and pass the
 * download id to the DownloadActionListener, while a completed row past the first opens the
 * learning screen for its question.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.tonyodev.fetch2.Download;

import java.util.ArrayList;
import java.util.List;

import app.common.DownloadUtil;

import downloads.DownloadActionListener;

import quiz.data.QuizDatabase;

import fetch.DownloadStatus;

public final class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder>
{
    /**
     * Receives the pause, resume and retry requests made by the row buttons, keyed by download id.
     */
    @NonNull
    private final DownloadActionListener listener;

    /**
     * Backing rows in the order addOrUpdate appended them; an adapter position indexes this list
     * directly.
     */
    @NonNull
    private final List<Item> items = new ArrayList<>();

    DownloadAdapter(@NonNull DownloadActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Opens a fresh QuizDatabase, looks up the question by its video index and then that
     * question's category, and packs both as Parcelables under "question_category" and "question"
     * for LearnQuestAcitivty.
     */
    private static void openLearnScreen(Context context, int questionVideoIndex, View v)
    {
        final QuizDatabase database = new QuizDatabase(context);
        QuestionVideo question = database.getQuestion(context, questionVideoIndex);
        QuestionCategory category = database.getQuestionCategory(question.getCategoryID());

        Intent studyIntent = new Intent(context, LearnQuestAcitivty.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("question_category", category);
        bundle.putParcelable("question", question);
        studyIntent.putExtras(bundle);

        // The database is closed before the activity starts, and a failing close is swallowed so
        // it cannot stop the learning screen from opening.
        try
        {
            database.close();
        }
        catch (Exception ignored) {}
        context.startActivity(studyIntent);
    }

    /**
     * Disabling the button blocks repeated clicks until the next bind re-enables it; the same
     * holds for the pause, resume and start handlers.
     */
    private void retryDownload(ViewHolder holder, Item item, View v)
    {
        holder.actionButton.setEnabled(false);
        listener.retry(item.download.getId());
    }

    private void resumeDownload(ViewHolder holder, Item item, View v)
    {
        holder.actionButton.setEnabled(false);
        listener.resume(item.download.getId());
    }

    private void pauseDownload(ViewHolder holder, Item item, View v)
    {
        holder.actionButton.setEnabled(false);
        listener.pause(item.download.getId());
    }

    /**
     * A download that was added but never started goes through the listener's resume call, the
     * same way a paused one does.
     */
    private void startDownload(ViewHolder holder, Item item, View v)
    {
        holder.actionButton.setEnabled(false);
        listener.resume(item.download.getId());
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position)
    {
        // Holders are recycled, so the previous listener is cleared and the button re-enabled and
        // shown. A status with no case below leaves the button with no listener.
        holder.actionButton.setOnClickListener(null);
        holder.actionButton.setEnabled(true);
        holder.actionButton.setVisibility(View.VISIBLE);

        Item item = items.get(position);
        Download download = item.download;
        final Uri uri = Uri.parse(download != null ? download.getUrl() : "");
        final DownloadStatus status = item.download.getStatus();
        final Context context = holder.itemView.getContext();

        // For every row after the first, the URL's file name without ".mp4" is the question
        // number. A URL ending in 12.mp4 gives index 12 and the title "Tình huống 12". A name that
        // is not a number makes parseInt throw.
        final int questionVideoIndex;
        if(position > 0)
        {
            questionVideoIndex = Integer.parseInt(uri.getLastPathSegment().replace(".mp4", ""));
            holder.titleView.setText("Tình huống " + uri.getLastPathSegment().replace(".mp4", ""));
        }
        else
        {
            // The first row gets a fixed title and index 0 instead of a number parsed from its
            // URL.
            questionVideoIndex = 0;
            holder.titleView.setText("Hình ảnh gợi ý + giải thích");
        }
        holder.statusView.setText(getStatusText(status));

        int progress = item.download.getProgress();
        if (progress == -1)
        { // Download progress is undetermined at the moment.
            progress = 0;
        }
        holder.progressBar.setProgress(progress);
        holder.progressTextView.setText(context.getString(R.string.percent_progress, progress));
        // eta and downloadedBytesPerSecond are as given to updateDownload. -1 and 0 respectively
        // mean "unknown" and show blank text.
        if (item.eta == -1)
        {
            holder.remainingTextView.setText("");
        }
        else
        {
            holder.remainingTextView.setText(DownloadUtil.formatEtaTime(context, item.eta));
        }

        if(item.downloadedBytesPerSecond == 0)
        {
            holder.speedTextView.setText("");
        }
        else
        {
            holder.speedTextView.setText(DownloadUtil.formatDownloadSpeed(context, item.downloadedBytesPerSecond));
        }

        // The status picks the button label and action. For example, QUEUED and DOWNLOADING both
        // show pause, and ADDED shows download.
        switch (status)
        {
            case COMPLETED:
            {
                holder.actionButton.setText(R.string.view);
                // On the first row the view button is made invisible, keeping its layout space, so
                // no learning screen can be opened with index 0.
                if(position == 0) holder.actionButton.setVisibility(View.INVISIBLE);
                else holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener((v) -> {
                    // The lambda captures the context and question index computed during this
                    // bind.
                    openLearnScreen(context, questionVideoIndex, v);
                });
                break;
            }
            case DOWNLOADING:
            case QUEUED:
            {
                holder.actionButton.setText(R.string.pause);
                holder.actionButton.setOnClickListener((v) -> {
                    pauseDownload(holder, item, v);
                });
                break;
            }
            case PAUSED:
            {
                holder.actionButton.setText(R.string.resume);
                holder.actionButton.setOnClickListener((v) -> {
                    resumeDownload(holder, item, v);
                });
                break;
            }
            case FAILED:
            {
                holder.actionButton.setText(R.string.retry);
                holder.actionButton.setOnClickListener((v) -> {
                    retryDownload(holder, item, v);
                });
                break;
            }
            case ADDED:
            {
                holder.actionButton.setText(R.string.download);
                holder.actionButton.setOnClickListener((v) -> {
                    startDownload(holder, item, v);
                });
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Does a linear search by download id. A new id is appended as a fresh item, while a known id
     * only has its Download replaced. With item ids [5, 7], a download with id 7 updates index 1
     * and notifies a change there.
     */
    public void addOrUpdate(@NonNull Download download)
    {
        boolean found = false;
        int index = -1;
        Item item = null;
        for (int i = 0; i < items.size(); i++)
        {
            item = items.get(i);
            if (item.downloadId == download.getId()) {
                found = true;
                index = i;
                break;
            }
        }

        if(!found)
        {
            item = new Item();
            item.downloadId = download.getId();
            item.download = download;
            items.add(item);

            // The new item was appended, so its position is the last index.
            notifyItemInserted(items.size() - 1);
        }
        else
        {
            // The ETA and speed set by an earlier updateDownload stay as they were.
            item.download = download;
            notifyItemChanged(index);
        }
    }

    /**
     * Finds the item by id. REMOVED or DELETED takes it out of the list, and any other status
     * stores the download, speed and ETA. Returns the index where the item was found, or -1 when
     * no item has that id. No notify call is made here.
     */
    public int updateDownload(@NonNull Download download, long eta, long downloadedBytesPerSecond)
    {
        for (int i = 0; i < items.size(); i++)
        {
            Item item = items.get(i);
            if (item.downloadId == download.getId())
            {
                switch (download.getStatus())
                {
                    case REMOVED:
                    case DELETED:
                    {
                        // Later items shift down by one, and the returned i is the position the
                        // removed item had.
                        items.remove(i);
                        break;
                    }
                    default:
                    {
                        item.download = download;
                        item.downloadedBytesPerSecond = downloadedBytesPerSecond;
                        item.eta = eta;
                        break;
                    }
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps each status to the row's status label. Statuses with no case here, such as ADDED and
     * DELETED, show "Unknown".
     */
    private String getStatusText(DownloadStatus status)
    {
        switch (status) {
            case COMPLETED:
                return "Đã tải xong";
            case FAILED:
                return "Tải lỗi";
            case PAUSED:
                return "Tạm dừng";
            case DOWNLOADING:
                return "Đang tải";
            case QUEUED:
                return "Đang chờ tải";
            case REMOVED:
                return "Đã xoá";
            case NONE:
                return "Không chờ tải";
            default:
                return "Unknown";
        }
    }

    /**
     * One row of the list. Equality and hash depend only on downloadId, so two items with
     * different Download snapshots of the same id are equal.
     */
    public static class Item
    {
        /**
         * The key addOrUpdate and updateDownload use to match incoming downloads to rows.
         */
        public int downloadId;
        @Nullable
        public Download download;
        long downloadedBytesPerSecond = 0;
        long eta = -1;

        @Override
        public String toString()
        {
            // Gives an empty string while the item has no download.
            if (download == null) return "";
            return download.toString();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == this) return true;
            if (!(obj instanceof Item))
                return false;
            Item item = (Item) obj;
            return item.downloadId == downloadId;
        }

        @Override
        public int hashCode()
        {
            return downloadId;
        }
    }

    /**
     * Caches the row's views, looked up once when a row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public final CustomTextView titleView;
        public final ProgressBar progressBar;
        public final CustomTextView progressTextView;
        final CustomTextView statusView;
        public final Button actionButton;
        final CustomTextView remainingTextView;
        final CustomTextView speedTextView;

        ViewHolder(View view)
        {
            super(view);
            titleView = view.findViewById(R.id.titleTextView);
            statusView = view.findViewById(R.id.status_TextView);
            progressBar = view.findViewById(R.id.progressBar);
            actionButton = view.findViewById(R.id.actionButton);
            progressTextView = view.findViewById(R.id.progress_TextView);
            remainingTextView = view.findViewById(R.id.remaining_TextView);
            speedTextView = view.findViewById(R.id.downloadSpeedTextView);
        }
    }
}

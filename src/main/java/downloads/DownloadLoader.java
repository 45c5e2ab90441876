/*
 * Builds the list of downloads for one group. It puts the images zip first, then one video per
 * question in the order QuizDatabase returns them, each paired with the path VideoCache keeps for
 * that URL. Nothing is started here: the caller receives plain Download objects, all in groupId.
 */
package downloads;

import android.content.Context;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.App;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.tonyodev.fetch2.Download;

import java.util.ArrayList;
import java.util.List;

import app.common.DownloadUtil;
import quiz.data.QuizDatabase;
import videocache.VideoCache;

/**
 * The offline downloads: the images zip first, then each situation's video. Each goes to the file
 * where the video cache keeps that URL, so playback finds it there.
 */
public final class DownloadLoader
{
    private DownloadLoader() { }

    public static List<Download> loadDownloads(int groupId, Context context)
    {
        VideoCache cache = App.getCache(context);
        List<Download> downloads = new ArrayList<>();

        String zipUrl = DownloadUtil.getDoneImageUrl(context);
        // The zip is added before any video, so it is always the first entry of the list.
        downloads.add(new Download(zipUrl, cache.getCachedPath(zipUrl), groupId));

        QuizDatabase database = new QuizDatabase(context);
        // The question list is read while the database is still open, and close comes only after
        // the loop. A database with n questions gives n + 1 entries, and one with no questions
        // gives the zip alone.
        for (QuestionVideo question : database.getAllQuestions(context))
        {
            String videoUrl = DownloadUtil.getVideoUrl(context, question.getId());
            downloads.add(new Download(videoUrl, cache.getCachedPath(videoUrl), groupId));
        }
        database.close();
        return downloads;
    }
}

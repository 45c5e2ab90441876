/*
 * Shows question videos as result rows whose score is computed from the moment the user marked
 * during the video rather than read from the model. computeScore splits the span from begin to end
 * position into five equal slices and writes the result back with setScore, so binding a row also
 * updates the video object. The rest of each row follows the layout of the result list: id and
 * description, a success or error badge, a highlight for selectedPosition, and click forwarding
 * through OnItemClickListener.
 */
package adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.RelativeLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;

import java.util.List;

public class ScoredResultAdapter extends RecyclerView.Adapter<ScoredResultAdapter.ScoredResultViewHolder> {
    private List<QuestionVideo> videos;
    private OnItemClickListener listener;
    private int selectedPosition;
    private Context context;

    public ScoredResultAdapter(List<QuestionVideo> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    // Splits the scoring window into five equal slices: the earlier the marker, the higher the score
    private int computeScore(QuestionVideo video) {
        // A marker of 0 or less returns 0 and leaves the video's stored score untouched.
        int score = 0;
        if (video.getTimeSelectedMaker() > 0) {
            // Slice width uses integer division, e.g. begin 1000 and end 6000 give 1000, so a
            // marker at 2500 lies in [2000, 3000) and scores 3. When end equals begin the width is
            // 0, every range is empty and the score is 0.
            int time = (video.getEnd_pos() - video.getBegin_pos()) / 5;
            if (video.getTimeSelectedMaker() >= video.getBegin_pos() && video.getTimeSelectedMaker() < video.getBegin_pos() + time) {
                score = 5;
            } else if (video.getTimeSelectedMaker() >= video.getBegin_pos() + time && video.getTimeSelectedMaker() < video.getBegin_pos() + time * 2) {
                score = 4;
            } else if (video.getTimeSelectedMaker() >= video.getBegin_pos() + time * 2 && video.getTimeSelectedMaker() < video.getBegin_pos() + time * 3) {
                score = 3;
            } else if (video.getTimeSelectedMaker() >= video.getBegin_pos() + time * 3 && video.getTimeSelectedMaker() < video.getBegin_pos() + time * 4) {
                score = 2;
            } else if (video.getTimeSelectedMaker() >= video.getBegin_pos() + time * 4 && video.getTimeSelectedMaker() < video.getBegin_pos() + time * 5) {
                score = 1;
            }
            // Written back even when it is 0, so a marker outside the window overwrites any
            // earlier score.
            video.setScore(score);
        }
        return score;
    }

    @Override
    public void onBindViewHolder(ScoredResultViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        QuestionVideo video = videos.get(position);

        holder.titleText.setText(video.getDescription());
        holder.numberText.setText(String.valueOf(video.getId()));

        holder.numberImage.setVisibility(View.GONE);
        holder.selectionText.setVisibility(View.GONE);
        // Uses the same marker test as computeScore, so the badge appears exactly when a score is
        // computed and stored.
        if (video.getTimeSelectedMaker() > 0) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            // computeScore runs twice here; both calls read the same fields, give the same value
            // and store it again.
            if (computeScore(video) > 0) {
                holder.answerLayout.setBackgroundResource(R.drawable.b2_grid_item_question_bg_success);
                holder.answerText.setText("" + computeScore(video));
            } else {
                holder.answerLayout.setBackgroundResource(R.drawable.b2_grid_item_question_bg_error);
                holder.answerText.setText("0");
            }
        } else {
            holder.answerLayout.setVisibility(View.GONE);
            holder.numberImage.setVisibility(View.GONE);
        }

        // Both branches set both backgrounds, so a recycled row drops a previous selected look.
        if (selectedPosition == position) {
            holder.rootLayout.setBackgroundResource(R.drawable.right_item_selected_stroke);
            holder.numberText.setBackgroundResource(R.drawable.b2_grid_item_question_bg_selected);

        } else {
            holder.numberText.setBackgroundResource(R.drawable.b2_grid_item_question_bg);
            holder.rootLayout.setBackgroundResource(R.drawable.right_item_selected_none);
        }

        // Forwards the bind-time position, and does nothing while no listener has been set.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Bắt sự kiện
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public ScoredResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The parent's context replaces the constructor's; in this class it is only used to
        // inflate rows.
        context = viewGroup.getContext();
        return new ScoredResultViewHolder(LayoutInflater.from(context).inflate(R.layout.item_question_result, viewGroup, false));
    }

    public class ScoredResultViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView titleText;
        private CustomTextView numberText;
        private CustomTextView selectionText;
        private RelativeLayout rootLayout;
        private ImageView numberImage;
        private android.widget.RelativeLayout answerLayout;
        private CustomTextView answerText;

        public ScoredResultViewHolder(View itemView) {
            super(itemView);
            itemView.getLayoutParams();

            numberText = itemView.findViewById(R.id.tvNumberQuest);
            numberImage = itemView.findViewById(R.id.imvNumberQuest);
            selectionText = itemView.findViewById(R.id.tvSelection);
            rootLayout = itemView.findViewById(R.id.rltView);
            answerLayout = itemView.findViewById(R.id.rltAnswer);
            answerText = itemView.findViewById(R.id.tvAnswer);
            titleText = itemView.findViewById(R.id.tvtTitle);

        }
    }

    // Tạo interface để bắt sự kiện
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index; the caller has to notify the adapter so the old and new rows rebind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}

/*
 * Lists question videos as result rows. Each row shows the video id and description, a score badge
 * once the video has a selection time, and a highlight if it sits at selectedPosition. Clicks are
 * forwarded through OnItemClickListener with the position the row was last bound at.
 * setSelectedPosition and setListener only store values, so the host must notify the adapter after
 * changing the selection for the highlight to move.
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

public class QuestionResultAdapter extends RecyclerView.Adapter<QuestionResultAdapter.ResultViewHolder> {
    private List<QuestionVideo> videos;
    private OnItemClickListener listener;
    /**
     * Defaults to 0, so the first row is highlighted until another index is set; an index outside
     * the list highlights no row.
     */
    private int selectedPosition;
    private Context context;

    public QuestionResultAdapter(List<QuestionVideo> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        QuestionVideo video = videos.get(position);

        holder.titleText.setText(video.getDescription());
        holder.numberText.setText(String.valueOf(video.getId()));

        // Both views are reset on every bind because holders are reused and may carry a previous
        // row's visibility.
        holder.numberImage.setVisibility(View.GONE);
        holder.selectionText.setVisibility(View.GONE);
        // A time of 0 or less means nothing was picked for this video, so the badge is hidden.
        // Otherwise the stored score decides the styling: score 4 shows "4" on the success
        // background, and score 0 shows "0" on the error background.
        if(video.getTimeSelected() > 0){
            holder.answerLayout.setVisibility(View.VISIBLE);
            if (video.getScore() > 0) {
                holder.answerLayout.setBackgroundResource(R.drawable.b2_grid_item_question_bg_success);
                holder.answerText.setText("" + video.getScore());
            } else {
                holder.answerLayout.setBackgroundResource(R.drawable.b2_grid_item_question_bg_error);
                holder.answerText.setText("0");
            }
        }else{
            holder.answerLayout.setVisibility(View.GONE);
            holder.numberImage.setVisibility(View.GONE);
        }

        // Both branches set both backgrounds, so a recycled view never keeps the selected look
        // from another row.
        if (selectedPosition == position) {
            holder.rootLayout.setBackgroundResource(R.drawable.right_item_selected_stroke);
            holder.numberText.setBackgroundResource(R.drawable.b2_grid_item_question_bg_selected);

        } else {
            holder.numberText.setBackgroundResource(R.drawable.b2_grid_item_question_bg);
            holder.rootLayout.setBackgroundResource(R.drawable.right_item_selected_none);
        }

        // The position passed on is the one captured at this bind, and the callback is skipped
        // while no listener is set.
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
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        context = viewGroup.getContext();
        return new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.item_question_result, viewGroup, false));
    }

    /**
     * Holds the row's views, found once when the row is inflated.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView titleText;
        private CustomTextView numberText;
        private CustomTextView selectionText;
        private RelativeLayout rootLayout;
        private ImageView numberImage;
        private android.widget.RelativeLayout answerLayout;
        private CustomTextView answerText;

        public ResultViewHolder(View itemView) {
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
     * Stores the index only; rows redraw only after the caller notifies the adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // Size of the list given at construction, which no method here replaces.
        return videos.size();
    }
}

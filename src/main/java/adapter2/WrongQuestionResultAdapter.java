/*
 * Binds each QuestionVideo of the result list to a row showing its id, its description and, when
 * the user marked a moment, a score box. The box gets a success background with the score from
 * calculateScore when that score is above 0, and an error background with 0 otherwise. Tapping a
 * row reports the bound position to the listener. Scoring writes back to the question through
 * setScore, so binding also updates the model.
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

/**
 * Binds the result list of QuestionVideo rows. A score box appears only for items where a
 * wrong-time mark was recorded, and the row at selectedPosition gets a highlighted stroke.
 */
public class WrongQuestionResultAdapter extends RecyclerView.Adapter<WrongQuestionResultAdapter.QuestionResultHolder> {

    /**
     * Overwritten in onCreateViewHolder by the parent's context before it is used.
     */
    private Context context;
    /**
     * Held by reference, so a change to the caller's list shows only after the caller notifies the
     * adapter.
     */
    private List<QuestionVideo> videos;
    private OnItemClickListener listener;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called. Setting
     * it does not redraw any rows; the caller has to trigger the rebind.
     */
    private int selectedPosition;

    public WrongQuestionResultAdapter(List<QuestionVideo> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    public interface OnItemClickListener {
        public void onItemClick(View itemView, int position);
    }

    @Override
    public void onBindViewHolder(QuestionResultHolder holder, @SuppressLint("RecyclerView") final int position) {
        final QuestionVideo question = videos.get(position);

        holder.getTitleText().setText(question.getDescription());

        // The box shows the question's id, not its place in the list.
        holder.getNumberText().setText(String.valueOf(question.getId()));

        // Holders are recycled, so these views are hidden again on every bind rather than keeping
        // the state of the previous item.
        holder.getImageNumber().setVisibility(View.GONE);
        holder.getSelectionText().setVisibility(View.GONE);
        // A mark time of 0 or below means no mark was recorded, and the answer box is hidden.
        if (question.getTimeSelectedWrong() > 0) {
            holder.getAnswerLayout().setVisibility(View.VISIBLE);
            // Box đúng sai phần kia
            if (calculateScore(question) > 0) {
                holder.getAnswerLayout().setBackgroundResource(R.drawable.b2_grid_item_question_bg_success);
                holder.getAnswerText().setText(calculateScore(question)+"");
            } else {
                // Reached when the mark lies outside the five steps, for example at 930 with the
                // window above.
                holder.getAnswerLayout().setBackgroundResource(R.drawable.b2_grid_item_question_bg_error);
                holder.getAnswerText().setText("0");
            }
        } else {
            holder.getAnswerLayout().setVisibility(View.GONE);
            holder.getImageNumber().setVisibility(View.GONE);
        }

        // Both the row stroke and the number background are reset in each branch, so a recycled
        // row loses an old highlight.
        if (selectedPosition == position) {
            holder.getViewLayout().setBackgroundResource(R.drawable.right_item_selected_stroke);
            holder.getNumberText().setBackgroundResource(R.drawable.b2_grid_item_question_bg_selected);
        } else {
            holder.getNumberText().setBackgroundResource(R.drawable.b2_grid_item_question_bg);
            holder.getViewLayout().setBackgroundResource(R.drawable.right_item_selected_none);
        }

        // A new listener is set on each bind, replacing the one from the holder's previous item.
        holder.getViewLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound. With no listener set, taps do
                // nothing.
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });

    }

    /**
     * Splits the span from begin_pos to end_pos into five equal steps using integer division, and
     * an earlier mark earns a higher score. With begin 100 and end 200, step is 20: a mark in
     * 100–119 scores 5, 120–139 scores 4, and so on down to 180–199, which scores 1. A mark before
     * begin, or at or after begin + 5*step, scores 0. With begin 100 and end 203, the step is
     * still 20, so marks in 200–202 score 0. A span under 5 gives a step of 0, every range is
     * empty, and the score is 0.
     */
    private int calculateScore(QuestionVideo quest) {
        int score = 0;
        if (quest.getTimeSelectedWrong() > 0) {
            int step = (quest.getEnd_pos() - quest.getBegin_pos()) / 5;
            // A mark before begin fails every test, so a mark of 300 with begin 420 still scores
            // 0.
            if (quest.getTimeSelectedWrong() >= quest.getBegin_pos() && quest.getTimeSelectedWrong() < quest.getBegin_pos() + step) {
                score = 5;
            } else if (quest.getTimeSelectedWrong() >= quest.getBegin_pos() + step && quest.getTimeSelectedWrong() < quest.getBegin_pos() + step * 2) {
                score = 4;
            } else if (quest.getTimeSelectedWrong() >= quest.getBegin_pos() + step * 2 && quest.getTimeSelectedWrong() < quest.getBegin_pos() + step * 3) {
                score = 3;
            } else if (quest.getTimeSelectedWrong() >= quest.getBegin_pos() + step * 3 && quest.getTimeSelectedWrong() < quest.getBegin_pos() + step * 4) {
                score = 2;
            } else if (quest.getTimeSelectedWrong() >= quest.getBegin_pos() + step * 4 && quest.getTimeSelectedWrong() < quest.getBegin_pos() + step * 5) {
                score = 1;
            }
            // Runs only when a mark exists, so an unmarked question keeps whatever score it held.
            quest.setScore(score);
        }
        return score;
    }

    @Override
    public QuestionResultHolder onCreateViewHolder(ViewGroup parent, @SuppressLint("RecyclerView") int viewType) {
        // Replaces the constructor context with the RecyclerView's context, which is then used for
        // inflation.
        context = parent.getContext();

        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout parameters be built.
        View view = LayoutInflater.from(context).inflate(R.layout.item_question_result, parent, false);

        return new QuestionResultHolder(view);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // Read from the list on every call, so it follows the list's current length.
        return videos.size();
    }

    /**
     * Looks up the row's views once, so each bind only sets their state.
     */
    public class QuestionResultHolder extends RecyclerView.ViewHolder {

        private CustomTextView numberText;
        private CustomTextView answerText;
        private ImageView imageNumber;
        private CustomTextView selectionText;
        private CustomTextView titleText;
        /**
         * Two RelativeLayout types: viewLayout is the material one and answerLayout the platform
         * one, and each must match its view in item_question_result or the assignment throws
         * ClassCastException.
         */
        private RelativeLayout viewLayout;
        private android.widget.RelativeLayout answerLayout;


        public QuestionResultHolder(View itemView) {
            super(itemView);
            itemView.getLayoutParams();

            numberText = itemView.findViewById(R.id.tvNumberQuest);
            imageNumber = itemView.findViewById(R.id.imvNumberQuest);
            selectionText = itemView.findViewById(R.id.tvSelection);
            viewLayout = itemView.findViewById(R.id.rltView);
            answerLayout = itemView.findViewById(R.id.rltAnswer);
            answerText = itemView.findViewById(R.id.tvAnswer);
            titleText = itemView.findViewById(R.id.tvtTitle);
        }

        CustomTextView getNumberText() {
            return numberText;
        }

        ImageView getImageNumber() {
            return imageNumber;
        }

        android.widget.RelativeLayout getAnswerLayout() {
            return answerLayout;
        }

        RelativeLayout getViewLayout() {
            return viewLayout;
        }

        CustomTextView getAnswerText() {
            return answerText;
        }

        CustomTextView getSelectionText() {
            return selectionText;
        }

        CustomTextView getTitleText() {
            return titleText;
        }
    }

}

/*
 * Lists the questions of one test as numbered rows whose look depends on the test held in the test
 * field. Before the test is finished, a learned question shows a learned icon; after it, answered
 * questions get a score badge styled as success or error. Titles come from a preference: either
 * the video id and description, or a plain "Trường hợp" label with the 1-based row number. setTest
 * swaps the test and rebinds every row, while setSelectedPosition and setListener only store
 * values.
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
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.TestQuest;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;

import app.common.Preferences;

import java.util.List;

public class TestQuestAdapter extends RecyclerView.Adapter<TestQuestAdapter.TestQuestViewHolder> {
    private List<TestQuest> quests;
    private OnQuestClickListener listener;
    private int selectedPosition;
    private Context context;
    /**
     * Read on every bind through isFinish, so it must be non-null before the first bind.
     */
    private Test test;

    public TestQuestAdapter(List<TestQuest> quests, Context context, Test test) {
        this.quests = quests;
        this.context = context;
        this.test = test;
    }

    @Override
    public void onBindViewHolder(TestQuestViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        TestQuest quest = quests.get(position);
        // With details on, a video with id 12 and description d is titled "TH12 : d"; otherwise
        // the row at position 0 is titled "Trường hợp 1".
        if(Preferences.shouldShowQuestionDetail()){
            holder.titleText.setText("TH" + quest.getQuestionVideo().getId() + " : " + quest.getQuestionVideo().getDescription());
        }else {
            holder.titleText.setText("Trường hợp " + (position + 1));
        }
        // Numbering follows list order, not the video id, so it matches the plain title.
        holder.numberText.setText(String.valueOf(position + 1));
        // All optional views are hidden first, so a recycled holder drops any icon or badge left
        // over from another row.
        holder.selectionText.setVisibility(View.GONE);
        holder.numberImage.setVisibility(View.GONE);
        holder.answerLayout.setVisibility(View.GONE);
        if (test.isFinish()) {
            // An answer of 0 or less counts as unanswered and leaves the badge hidden; a positive
            // answer with score 0 shows "0" on the error background.
            if (quest.getAnswer() > 0) {
                holder.answerLayout.setVisibility(View.VISIBLE);
                if (quest.getScore() > 0) {
                    holder.answerLayout.setBackgroundResource(R.drawable.b2_grid_item_question_bg_success);
                    holder.answerText.setText("" + quest.getScore());
                } else {
                    holder.answerLayout.setBackgroundResource(R.drawable.b2_grid_item_question_bg_error);
                    holder.answerText.setText("0");
                }
            } else {
                holder.answerLayout.setVisibility(View.GONE);
            }
        } else {
            holder.answerLayout.setVisibility(View.GONE);

            // Learned state is shown only while the test is running; once it is finished, the
            // score badge takes its place.
            if (quest.isLearned()) {
                holder.numberImage.setVisibility(View.VISIBLE);
            } else {
                holder.numberImage.setVisibility(View.GONE);
            }
        }
        // Only the row at selectedPosition, which starts at 0, gets the stroke and the selected
        // number background.
        if (selectedPosition == position) {
            holder.rootLayout.setBackgroundResource(R.drawable.right_item_selected_stroke);
            holder.numberText.setBackgroundResource(R.drawable.b2_grid_item_question_bg_selected);
        } else {
            holder.numberText.setBackgroundResource(R.drawable.b2_grid_item_question_bg);
            holder.rootLayout.setBackgroundResource(R.drawable.right_item_selected_none);
        }
        // The position passed on is the one captured at this bind; no call is made while the
        // listener is null.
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
    public TestQuestViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        return new TestQuestViewHolder(LayoutInflater.from(context).inflate(R.layout.item_question_result, viewGroup, false));
    }

    public void setTest(Test test) {
        this.test = test;
        // Rebinds all rows because the finished flag changes which badge or icon every row shows.
        notifyDataSetChanged();
    }

    public class TestQuestViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView titleText;
        private CustomTextView numberText;
        private CustomTextView selectionText;
        private RelativeLayout rootLayout;
        private ImageView numberImage;
        private android.widget.RelativeLayout answerLayout;
        private CustomTextView answerText;

        public TestQuestViewHolder(View itemView) {
            super(itemView);
            itemView.getLayoutParams();

            numberText = itemView.findViewById(R.id.tvNumberQuest);
            selectionText = itemView.findViewById(R.id.tvSelection);
            rootLayout = itemView.findViewById(R.id.rltView);
            answerLayout = itemView.findViewById(R.id.rltAnswer);
            answerText = itemView.findViewById(R.id.tvAnswer);
            titleText = itemView.findViewById(R.id.tvtTitle);
            numberImage = itemView.findViewById(R.id.imvNumberQuest);
        }
    }

    // Tạo interface để bắt sự kiện
    public interface OnQuestClickListener {
        void onItemClick(View view, int position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(OnQuestClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the index only; rows redraw after the caller notifies the adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return quests.size();
    }


}

/*
 * Fills a RecyclerView with question categories, one row each. Each row shows a title, a
 * description, a score progress bar and a "Tổng điểm score / max" label whose score digits are
 * coloured and bold. onCreateViewHolder inflates the row and replaces the stored context with the
 * parent's context. onBindViewHolder uses that context for the colour lookup and for the row
 * click, which casts it to LearnQuestCategoryAcitivty and calls openCategory with the category and
 * its position. Row icons are picked from the position alone, so list order decides which picture
 * each category gets.
 */
package adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.rey.material.widget.RelativeLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestCategoryAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;

import app.common.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class QuestionCategoryAdapter extends RecyclerView.Adapter<QuestionCategoryAdapter.CategoryViewHolder> {
  private OnCategoryClickListener listener;
  /**
   * Backing list, read by position on each bind; getItemCount returns its size, so it must be
   * non-null before the RecyclerView asks for items.
   */
  private ArrayList<QuestionCategory> categories;
  /**
   * Set by the constructor, then overwritten in onCreateViewHolder with the parent view's context,
   * which is the one used for the colour and for the click cast.
   */
  private Context context;

  public QuestionCategoryAdapter(ArrayList<QuestionCategory> questionCategories, Context context) {
    this.categories = questionCategories;
    this.context = context;
  }

  @Override
  public void onBindViewHolder(@NonNull CategoryViewHolder holder, final @SuppressLint("RecyclerView") int position) {

    final QuestionCategory category = this.categories.get(position);
    holder.titleText.setText(category.getQuestName());

    holder.sumText.setText(category.getQuestDes());

    // 5 points per question
    holder.progressBar.setMax(category.getNumberQuest() * 5);
    // Progress is the raw total score against that maximum, e.g. a total of 35 on 10 questions
    // fills 35 of 50, or 70% of the bar.
    holder.progressBar.setProgress(category.getTotalScore());
    holder.progressBar.setSecondaryProgress(0.0F);

    // For a total of 35 on 10 questions this yields "Tổng điểm 35 / 50"; the max is recomputed the
    // same way as the bar's.
    String currentText = "Tổng điểm " + category.getTotalScore() + " / " + (category.getNumberQuest() * 5);

    // scoreEnd is the exclusive end of the score digits. The label before
    // the score holds no digits, so the first match is the score itself.
    int scoreStart = currentText.indexOf(String.valueOf(category.getTotalScore()));
    int scoreEnd = currentText.indexOf(String.valueOf(category.getTotalScore())) + String.valueOf(category.getTotalScore()).length();

    // Both spans cover only the score digits, and SPAN_EXCLUSIVE_EXCLUSIVE keeps them from
    // stretching onto text inserted at either edge.
    Spannable spannable = Spannable.Factory.getInstance().newSpannable(currentText);
    spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.colorPrimary)),
            scoreStart, scoreEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), scoreStart, scoreEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    holder.currentText.setText(spannable, TextView.BufferType.SPANNABLE);

    // Each bind installs a fresh listener that captures this row's category and position,
    // replacing any click listener set on the root before. The cast throws ClassCastException if
    // the context is not a LearnQuestCategoryAcitivty.
    holder.root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((LearnQuestCategoryAcitivty) context).openCategory(category,position);
      }
    });

    // Icons exist for positions 0 to 5 only; a row at any later position gets no setImageResource
    // call here.
    if (position == 0) {
      holder.icon.setImageResource(R.drawable.category_street);
    } else if (position == 1) {
      holder.icon.setImageResource(R.drawable.category_countryside);
    } else if (position == 2) {
      holder.icon.setImageResource(R.drawable.category_highway);
    } else if (position == 3) {
      holder.icon.setImageResource(R.drawable.category_moutain);
    } else if (position == 4) {
      holder.icon.setImageResource(R.drawable.category_route);
    } else if (position == 5) {
      holder.icon.setImageResource(R.drawable.category_accident);
    }
  }

  @NonNull
  @Override
  public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    context = viewGroup.getContext();
    // Inflating with attachToRoot false lets RecyclerView add the row itself while still applying
    // the parent's layout params.
    return new CategoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.theory_question_category_item, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position, @NonNull List<Object> payloads) {
    // The default implementation forwards to the two-argument onBindViewHolder, so a payload
    // update does a full rebind.
    super.onBindViewHolder(holder, position, payloads);
  }

  /**
   * Only swaps the reference and issues no notify call, so the caller must notify the adapter for
   * rows to redraw.
   */
  public void setCategories(ArrayList<QuestionCategory> questionCategories) {
    this.categories = questionCategories;
  }

  @Override
  public int getItemCount() {
    return categories.size();
  }

  /**
   * Looks up the row's views once per inflated row, so later binds reuse them without searching
   * the layout again.
   */
  public class CategoryViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout root;
    private ImageView icon;
    private CustomTextView sumText;
    private CustomTextView titleText;
    private CustomTextView currentText;
    private RoundCornerProgressBar progressBar;

    public CategoryViewHolder(View view) {
      super(view);
      root = view.findViewById(R.id.rltView);
      icon = view.findViewById(R.id.iconCategory);
      sumText = view.findViewById(R.id.textViewSumQuest);
      titleText = view.findViewById(R.id.textViewTitle);
      currentText = view.findViewById(R.id.textViewCurrent);
      progressBar = view.findViewById(R.id.roundCornerProgressBar);

      root = view.findViewById(R.id.rltView);
      root.setOnClickListener(new ClickListener() {
        @Override
        public void onViewClick(View view) {
          if (listener != null) {
            // Bắt sự kiện
            listener.onItemClick(view, getAdapterPosition());
          }
        }
      });
    }
  }

  // Tạo interface để bắt sự kiện
  public interface OnCategoryClickListener {
    /**
     * Receives the clicked row view and the adapter position reported by the holder.
     */
    void onItemClick(View view, int position);
  }
}

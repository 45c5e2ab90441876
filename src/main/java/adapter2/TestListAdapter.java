/*
 * Binds a list of tests to cards, each showing a 1-based title, a pair of donut progress rings and
 * a status line. In onBindViewHolder, the state of a test picks one of three looks: finished (pass
 * or fail against a score threshold), started (count of marked videos) or untouched. Card
 * backgrounds cycle through 18 drawables by position. Taps on a card go to an OnTestClickListener
 * set through setListener, along with the bound position. The list is held by reference, so
 * setTests only swaps it and leaves notifying the RecyclerView to the caller.
 */
package adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AdHelper;
import app.common.ClickListener;
import app.common.Preferences;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.DonutProgress;

import java.util.List;

public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.TestViewHolder> {

    private Context context;
    private List<Test> tests;
    private RelativeLayout.LayoutParams cardLayoutParams;
    private RelativeLayout.LayoutParams centerLayoutParams;
    private OnTestClickListener listener;
    /**
     * Questions per test, fixed at 10 by the constructor; the top score is taken as questionCount
     * * 5, that is 50.
     */
    private int questionCount;

    public TestListAdapter(List<Test> tests, Context context) {
        this.tests = tests;
        this.context = context;

        int widthScreen = AdHelper.getScreenWidth(context);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.layout_margin_16dp);
        // Three cards share the screen width minus three margins, with integer division. With a
        // 1080 px screen and a 48 px margin: (1080 - 144) / 3 = 312, so the card params are 312 x
        // 360 and the halved centre square is 156 x 156.
        int sizeCard = (widthScreen - margin * 3) / 3;
        cardLayoutParams = new RelativeLayout.LayoutParams(sizeCard, sizeCard + margin);
        sizeCard = sizeCard / 2;
        centerLayoutParams = new RelativeLayout.LayoutParams(sizeCard, sizeCard);
        // Centres the half-size square inside its RelativeLayout parent.
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        questionCount = 10;
    }

    /**
     * Callback for a tap on a card; position is the adapter position captured when the card was
     * bound.
     */
    public interface OnTestClickListener {
        public void onItemClick(View itemView, int position);
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Test test = tests.get(position);
        final int number = position + 1;

        holder.titleText.setText("Đề thi mô phỏng số " + number);
        // Two-digit label for the ring: position 4 gives "05", position 11 gives "12"; from 100 up
        // all digits print.
        holder.secondProgress.setText((number < 10 ? "0" + number : number + ""));

        // The first ring carries no text, and clearing it here also wipes any label a recycled
        // holder had.
        holder.firstProgress.setText("");

        // Finished wins over progress; a test counts as started only when it is not finished and
        // getCountQuestion() is above zero.
        if (test.isFinish()) {
            // Pass mark is 35 of 50: a score of 35 passes, 34 fails.
            if (test.getTotalScore() >= 35) {
                holder.actionText.setText(context.getString(R.string.pass));
                holder.actionText.setTextColor(context.getColor(R.color.colorPrimary));
            } else {
                holder.actionText.setText(context.getString(R.string.faile));
                holder.actionText.setTextColor(context.getColor(R.color.colorRedPrimary));
            }
            // A score of 38 shows 38/50.
            holder.sumText.setText(String.format("Điểm thi: %d/%d", test.getTotalScore(), questionCount * 5));
            holder.secondProgress.setMax(50);
            holder.firstProgress.setMax(50);
            // The second ring fills with points lost and the first is full: score 38 gives 12 of
            // 50 on the second ring (red stroke) and 50 of 50 on the first (primary stroke). The
            // fixed max of 50 matches questionCount * 5 only while questionCount is 10.
            holder.secondProgress.setProgress(questionCount * 5 - test.getTotalScore());
            holder.firstProgress.setProgress(questionCount * 5);
            holder.firstProgress.setVisibility(View.VISIBLE);
            holder.secondProgress.setVisibility(View.VISIBLE);
            holder.firstProgress.setFinishedStrokeColor(context.getColor(R.color.colorPrimary));
            holder.secondProgress.setFinishedStrokeColor(context.getColor(R.color.colorRedPrimary));

        } else if (test.getCountQuestion() > 0) {
            holder.actionText.setText(context.getString(R.string.do_continue));
            holder.actionText.setTextColor(context.getColor(R.color.orange));
            // Both rings show the same fraction of marked videos, for example 3 of 10.
            holder.sumText.setText(String.format("Đã đánh dấu %d/%d video", test.getCountQuestion(), questionCount));
            holder.secondProgress.setMax(questionCount);
            holder.firstProgress.setMax(questionCount);
            holder.secondProgress.setProgress(test.getCountQuestion());
            holder.firstProgress.setProgress(test.getCountQuestion());
            holder.firstProgress.setVisibility(View.VISIBLE);
            holder.secondProgress.setVisibility(View.VISIBLE);
            // Ring stroke follows the theme: white in dark mode, the main text colour otherwise.
            if(Preferences.isDarkMode()){
                holder.firstProgress.setFinishedStrokeColor(context.getColor(R.color.white));
                holder.secondProgress.setFinishedStrokeColor(context.getColor(R.color.white));
            }else{
                holder.firstProgress.setFinishedStrokeColor(context.getColor(R.color.text_main_color));
                holder.secondProgress.setFinishedStrokeColor(context.getColor(R.color.text_main_color));
            }
        } else {
            holder.actionText.setText(context.getString(R.string.do_test));
            holder.actionText.setTextColor(context.getColor(R.color.colorPrimary));
            // Untouched test: both rings empty at 0 of questionCount, with the same stroke colours
            // as a finished test.
            holder.sumText.setText(String.format("%d video", questionCount));
            holder.secondProgress.setMax(questionCount);
            holder.firstProgress.setMax(questionCount);
            holder.secondProgress.setProgress(0);
            holder.firstProgress.setProgress(0);
            holder.firstProgress.setVisibility(View.VISIBLE);
            holder.secondProgress.setVisibility(View.VISIBLE);
            holder.firstProgress.setFinishedStrokeColor(context.getColor(R.color.colorPrimary));
            holder.secondProgress.setFinishedStrokeColor(context.getColor(R.color.colorRedPrimary));
        }

        // Background repeats every 18 rows: position 20 gives 20 % 18 = 2, so background_row_103;
        // positions 0 and 18 both get background_row_101.
        if ((position % 18) == 0){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_101);
        }else if ((position % 18) == 1){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_102);
        }else if ((position % 18) == 2){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_103);
        }else if ((position % 18) == 3){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_104);
        }else if ((position % 18) == 4){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_105);
        }else if ((position % 18) == 5){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_106);
        }else if ((position % 18) == 6){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_107);
        }else if ((position % 18) == 7){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_108);
        }else if ((position % 18) == 8){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_109);
        }else if ((position % 18) == 9){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_110);
        }else if ((position % 18) == 10){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_111);
        }else if ((position % 18) == 11){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_112);
        }else if ((position % 18) == 12){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_113);
        }else if ((position % 18) == 13){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_114);
        }else if ((position % 18) == 14){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_115);
        }else if ((position % 18) == 15){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_116);
        }else if ((position % 18) == 16){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_117);
        }else if ((position % 18) == 17){
            holder.itemLayout.setBackgroundResource(R.drawable.background_row_118);
        }

        // The listener field is read at click time, so a listener set after binding still receives
        // taps; the position reported is the one captured at this bind, not read again from the
        // holder.
        holder.clickArea.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });

    }

    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's, which later binds use for strings,
        // colours and resources.
        context = parent.getContext();

        // Screens whose smallest width is 380dp or more get theory_item_test; narrower ones get
        // theory_item_test_380dp.
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= 380) {
            return new TestViewHolder(LayoutInflater.from(context).inflate(R.layout.theory_item_test, parent, false));
        } else {
            return new TestViewHolder(LayoutInflater.from(context).inflate(R.layout.theory_item_test_380dp, parent, false));
        }
    }

    public void setListener(OnTestClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the reference; the caller has to call a notify method for the RecyclerView to
     * redraw.
     */
    public void setTests(List<Test> tests) {
        this.tests = tests;
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    /**
     * Holds the card's views, looked up once by id when the holder is created and reused on every
     * bind.
     */
    public class TestViewHolder extends RecyclerView.ViewHolder {
        TextView actionText;
        com.rey.material.widget.RelativeLayout clickArea;
        TextView sumText;
        TextView titleText;
        DonutProgress firstProgress;
        DonutProgress secondProgress;
        com.rey.material.widget.RelativeLayout itemLayout;

        public TestViewHolder(View itemView) {
            super(itemView);

            firstProgress = itemView.findViewById(R.id.progress1);
            secondProgress = itemView.findViewById(R.id.progress2);
            itemLayout = itemView.findViewById(R.id.rltView);
            titleText = itemView.findViewById(R.id.textViewTitle);
            actionText = itemView.findViewById(R.id.txtAction);
            sumText = itemView.findViewById(R.id.textViewSumQuest);
            clickArea = itemView.findViewById(R.id.rltClick);
        }
    }

}

/*
 * Shows a list of question videos as tips, each row with the video's name, its image description
 * and a picture. The picture comes from a file in the app cache when one exists for the video id.
 * Otherwise it comes from the video's image address, and both are loaded through Picasso. Taps on
 * the picture and taps on the row go to two separate callbacks of OnTipClickListener, each with
 * the bound position.
 */
package adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ClickListener;

import com.rey.material.widget.LinearLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class TipListAdapter extends RecyclerView.Adapter<TipListAdapter.TipViewHolder> {

    private Context context;
    private List<QuestionVideo> videos;
    private OnTipClickListener listener;

    public TipListAdapter(List<QuestionVideo> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }
    /**
     * onTipIndexClick fires for taps on the picture, onTipClick for taps on the row layout.
     */
    public interface OnTipClickListener {
        void onTipClick(View itemView, int position);
        void onTipIndexClick(View itemView, int position);
    }
    @Override
    public void onBindViewHolder(TipViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final QuestionVideo question = videos.get(position);
        holder.getIndexText().setText(question.getName());
        holder.getTipText().setText(question.getImageDescription());
        // Cache file name built from the id: id 7 gives cacheDir + "/img_app/doneimg/TH7.webp".
        String fileName = question.getId()+".webp";
        String imagePath = context.getCacheDir().toString() + "/img_app/doneimg/"+"TH"+fileName;
        File imageFile = new File(imagePath);
        // A local copy, when present, is used in place of the remote address.
        if(imageFile.exists()) {
            // Load the image from the local file
            Uri myUri = Uri.fromFile(imageFile);
            Picasso.with(context).load(myUri).into(holder.getImage());
        } else {
            // Without a local copy the image string is parsed as a Uri for Picasso to fetch.
            Picasso.with(context).load(Uri.parse(question.getImage())).into(holder.getImage());
        }
        // Both listeners read the listener field at click time, so one set after binding still
        // gets taps; each reports the position captured at this bind.
        holder.getImage().setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null)
                    listener.onTipIndexClick(v, position);
            }
        });
        holder.getLayout().setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null)
                    listener.onTipClick(v, position);
            }
        });
    }



    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Later binds use this parent context for the cache directory and for Picasso.
        context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.item_tips, parent, false);


        return new TipViewHolder(view);
    }

    public void setListener(OnTipClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Caches the row's views, found by id once per holder; the getters are package-private for the
     * adapter's use.
     */
    public class TipViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView indexText;
        private CustomTextView tipText;
        private ImageView image;
        private LinearLayout layout;

        public TipViewHolder(View itemView) {
            super(itemView);

            indexText = itemView.findViewById(R.id.tv_index);
            tipText = itemView.findViewById(R.id.tv_tip);
            image = itemView.findViewById(R.id.imgDesAnswer);
            layout = itemView.findViewById(R.id.lnTip);
        }

        ImageView getImage() {
            return image;
        }

        LinearLayout getLayout() {
            return layout;
        }

        CustomTextView getIndexText() {
            return indexText;
        }

        CustomTextView getTipText() {
            return tipText;
        }
    }
}

// Native-ad list adapter stand-in (part of the ad service, which never fills): shows the wrapped adapter's rows as they are.
package videolist;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings({"rawtypes", "unchecked"})
public class NativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter content;

    private NativeAdAdapter(RecyclerView.Adapter content) {
        this.content = content;
        content.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return content.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return content.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        content.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return content.getItemCount();
    }

    /** Redraws the row of the content item at contentIndex. */
    public void refreshItem(int contentIndex) {
        notifyItemChanged(contentIndex);
    }

    /** Redraws every row. */
    public void refresh() {
        notifyDataSetChanged();
    }

    public static class Builder {
        private final RecyclerView.Adapter content;

        private Builder(RecyclerView.Adapter content) {
            this.content = content;
        }

        /** type is the ad row's layout: "small", "medium" or "big". */
        public static Builder create(Context context, String adUnitId, RecyclerView.Adapter content, String type) {
            return new Builder(content);
        }

        /** Content rows before the first ad row. */
        public Builder setFirstAdPosition(int position) {
            return this;
        }

        /** Content rows between two ad rows. */
        public Builder setAdInterval(int interval) {
            return this;
        }

        public NativeAdAdapter build() {
            return new NativeAdAdapter(content);
        }
    }
}

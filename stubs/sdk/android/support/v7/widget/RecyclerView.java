// Stand-in for the support library's RecyclerView (not served here): a vertical ScrollView that shows one
// bound item view per adapter position, in order, and reports scrolls to its OnScrollListener.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private final LinearLayout column;
    private LayoutManager layoutManager;
    private Adapter adapter;
    private OnScrollListener onScrollListener;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The flag is ignored in this stub, while RecyclerView uses it to skip relayout when the
     * adapter's contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        showItems();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        showItems();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    private void showItems() {
        column.removeAllViews();
        if (adapter != null && layoutManager != null) {
            for (int position = 0; position < adapter.getItemCount(); position++) {
                insertItem(position);
            }
        }
    }

    @SuppressWarnings("unchecked")
    void insertItem(int position) {
        if (layoutManager == null) return;
        // In this stub each position gets a new holder of view type 0 and none are reused, unlike
        // RecyclerView, which asks getItemViewType and recycles holders.
        ViewHolder holder = adapter.onCreateViewHolder(this, 0);
        adapter.onBindViewHolder(holder, position);
        column.addView(holder.itemView, position);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) onScrollListener.onScrolled(this, l - oldl, t - oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        // Here only down and up touches report DRAGGING and IDLE; RecyclerView also reports
        // SETTLING while a fling runs.
        if (onScrollListener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
            onScrollListener.onScrollStateChanged(this,
                    action == MotionEvent.ACTION_DOWN ? SCROLL_STATE_DRAGGING : SCROLL_STATE_IDLE);
        }
        return handled;
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyItemInserted(int position) {
            if (recyclerView != null) recyclerView.insertItem(position);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}

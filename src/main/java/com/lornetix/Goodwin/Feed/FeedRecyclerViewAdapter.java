/*
 * Binds a growing list of feed items to card views, each a ViewFlipper with a front face and a
 * back face. addItem appends an item and notifies only its position. onCreateViewHolder looks up a
 * card's child views once. onBindViewHolder fills the text, attaches a new CardFlipTouch and loads
 * the item image twice with Picasso: as is on the front, and through mirror and blur
 * transformations on the back. The progress bar hides once the front image loads or fails.
 */
package com.lornetix.Goodwin.Feed;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lornetix.Goodwin.Models.Feed;
import com.lornetix.Goodwin.R;
import com.lornetix.Goodwin.Support.BlurTransformation;
import com.lornetix.Goodwin.Support.MirrorTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FeedRecyclerViewAdapter extends RecyclerView.Adapter<FeedRecyclerViewAdapter.ViewHolder> {

    private List<Feed> feeds;
    private Activity activity;

    /**
     * Holds the card's child views so that binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageViewFront;
        public ImageView imageViewBack;
        public ViewFlipper viewFlipper;
        public ProgressBar progressBar;
        public CardView frontCardView;
        public CardView backCardView;

        public ViewHolder(View v, TextView textView, ImageView imageViewFront, ImageView imageViewBack, ViewFlipper viewFlipper, ProgressBar progressBar, CardView cardViewFront, CardView cardViewBack) {
            super(v);
            this.textView = textView;
            this.imageViewFront = imageViewFront;
            this.imageViewBack = imageViewBack;
            this.viewFlipper = viewFlipper;
            this.progressBar = progressBar;
            this.frontCardView = cardViewFront;
            this.backCardView = cardViewBack;
        }
    }

    /**
     * The constructor is private, so the list always starts empty and is filled only through
     * addItem.
     */
    public static FeedRecyclerViewAdapter createFeedRecyclerViewAdapter(Activity activity){
        return new FeedRecyclerViewAdapter(activity);
    }

    private FeedRecyclerViewAdapter(Activity a) {
        this.activity = a;
        this.feeds = new ArrayList<Feed>();
    }

    public void addItem(Feed feed) {
        this.feeds.add(feed);
        // Notifying the single new index lets the list insert one row instead of rebinding every
        // row.
        this.notifyItemInserted(this.feeds.size() - 1);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FeedRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_view, parent, false);

        ViewFlipper viewFlipper  = (ViewFlipper) v.findViewById(R.id.viewFlipper);

        TextView textView = (TextView) v.findViewById(R.id.info_text);

        CardView cardViewFront = (CardView) v.findViewById(R.id.card_view_front);
        ImageView imageViewFront = (ImageView) v.findViewById(R.id.imageViewFront);

        CardView cardViewBack = (CardView) v.findViewById(R.id.card_view_back);
        ImageView imageViewBack = (ImageView) v.findViewById(R.id.imageViewBack);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        return new ViewHolder(v, textView, imageViewFront, imageViewBack, viewFlipper, progressBar, cardViewFront, cardViewBack);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Feed feed = feeds.get(position);

        // The item text is parsed as HTML, so any tags in it render as formatting.
        holder.textView.setText(Html.fromHtml(feed.text));


        // A new listener replaces the one from the view's previous binding, so each bind starts
        // with isFlipped false.
        CardFlipTouch cardFlipTouch = new CardFlipTouch(holder.viewFlipper);
        // Sensitivity is twice the display density, so at density 3 a 6 px drag equals one degree
        // and the feel stays similar across screens.
        cardFlipTouch.setSensitivity(this.activity.getResources().getDisplayMetrics().density * 2);

        // The listener is set on the whole item view, so a drag anywhere on the card flips it.
        holder.itemView.setOnTouchListener(cardFlipTouch);

        Picasso.with(this.activity)
                .load(feed.image)
                .into(holder.imageViewFront, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });

        // The back face loads the same URL through MirrorTransformation and then
        // BlurTransformation with 10, in that order. It has no callback, so only the front load
        // controls the progress bar.
        Picasso.with(this.activity)
                .load(feed.image)
                .transform(new MirrorTransformation())
                .transform(new BlurTransformation(this.activity, 10))
                .into(holder.imageViewBack);

    }

    // Return the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return this.feeds.size();
    }
}

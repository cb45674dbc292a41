/*
 * Tints an image view, a text view or both with a highlight colour while a press is held, and
 * restores the normal colour when the press ends or is cancelled. The two factories choose which
 * views are affected, and the private constructor resolves both colour resources once.
 */
package com.lornetix.Goodwin.Support;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HighlighterOnTouchListener implements View.OnTouchListener {

    private ImageView imageView;
    private TextView textView;
    private Context context;
    private int color;
    private int hlColor;

    private HighlighterOnTouchListener(Context context, int color, int hlColor) {
        this.context = context;
        // Both arguments are colour resource ids, resolved here to colour values.
        this.color = context.getResources().getColor(color);
        this.hlColor = context.getResources().getColor(hlColor);
    }

    public static HighlighterOnTouchListener createWithTextViewAndImageView(Context context, int color, int hlColor, TextView textView, ImageView imageView) {
        HighlighterOnTouchListener listener = new HighlighterOnTouchListener(context, color, hlColor);
        listener.textView = textView;
        listener.imageView = imageView;

        return listener;
    }

    public static HighlighterOnTouchListener createWithImageView(Context context, int color, int hlColor, ImageView imageView) {
        HighlighterOnTouchListener listener = new HighlighterOnTouchListener(context, color, hlColor);
        listener.imageView = imageView;

        return listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch( motionEvent.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                // The null checks are needed because createWithImageView leaves textView unset.
                if(imageView != null) imageView.setColorFilter(hlColor);
                if(textView != null) textView.setTextColor(hlColor);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the filter restores the image, and the text goes back to the base
                // colour.
                if(imageView != null) imageView.setColorFilter(null);
                if(textView != null) textView.setTextColor(color);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }


}

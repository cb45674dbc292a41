/*
 * A horizontal, vertically centred row with a 32 dp square icon and a title padded 12 dp from it,
 * all scaled by display density. The two public constructors build the row through the private
 * one, then fill the icon from a drawable resource or, through Picasso, from a URL.
 */
package com.lornetix.Goodwin.Support.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

// A menu entry: icon and title, clickable
public class ResideMenuItem extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;

    public ResideMenuItem(Context context, int iconResource, String title) {
        this(context, title);
        iconView.setImageResource(iconResource);
    }

    // The icon of a menu item from the server is loaded from its URL
    public ResideMenuItem(Context context, String iconUrl, String title) {
        this(context, title);
        // Picasso loads asynchronously, so the icon may appear after the item is already shown.
        Picasso.with(context).load(iconUrl).into(iconView);
    }

    private ResideMenuItem(Context context, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Being clickable, the item takes taps itself instead of letting them reach the menu
        // layer, whose click closes the menu.
        setClickable(true);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        int iconSize = Math.round(32 * context.getResources().getDisplayMetrics().density);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(padding, 0, 0, 0);
        addView(titleView);
    }
}

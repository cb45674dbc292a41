/*
 * Builds a hidden full-size layer with a background image and two vertical item columns, one
 * centred on each side, above the content that attachToActivity later moves in under it. Opening a
 * side shows its column, hides the other and shows the layer; a click on the layer outside any
 * item closes it. Swipes are read in dispatchTouchEvent before children see them, so they work
 * over any screen, except on sides turned off through setSwipeDirectionDisable.
 */
package com.lornetix.Goodwin.Support.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

// Side menu: lies over the activity's window; a horizontal swipe or openMenu shows one side's items
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    private static final int SWIPE_DISTANCE_DP = 50;

    private FrameLayout menuLayer;
    private ImageView background;
    /**
     * Indexed by the direction constants, so every method taking a direction expects 0 or 1; any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    private LinearLayout[] itemLayouts = new LinearLayout[2];
    private Set<Integer> disabledSwipeDirections = new HashSet<Integer>();
    private float downX;
    private float downY;

    public ResideMenu(Context context) {
        super(context);
        menuLayer = new FrameLayout(context);
        menuLayer.setVisibility(View.GONE);
        menuLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        menuLayer.addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int direction = DIRECTION_LEFT; direction <= DIRECTION_RIGHT; direction++) {
            LinearLayout items = new LinearLayout(context);
            items.setOrientation(LinearLayout.VERTICAL);
            menuLayer.addView(items, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    (direction == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
            itemLayouts[direction] = items;
        }
        addView(menuLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBackground(int drawable) {
        background.setImageResource(drawable);
    }

    // Moves the activity's content into the menu and the menu into the activity's window
    public void attachToActivity(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View content = decorView.getChildAt(0);
        decorView.removeView(content);
        // The content must leave the decor view before it is added here, since a view that has a
        // parent cannot be added elsewhere; index 0 keeps it under the menu layer.
        addView(content, 0);
        decorView.addView(this, 0);
    }

    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        itemLayouts[direction].addView(menuItem);
    }

    public void openMenu(int direction) {
        itemLayouts[direction].setVisibility(View.VISIBLE);
        // 1 - direction picks the other side, so only one column shows while the menu is open.
        itemLayouts[1 - direction].setVisibility(View.GONE);
        menuLayer.setVisibility(View.VISIBLE);
        // bringToFront keeps the layer above any child added after it.
        menuLayer.bringToFront();
    }

    public void closeMenu() {
        menuLayer.setVisibility(View.GONE);
    }

    private boolean isOpened() {
        return menuLayer.getVisibility() == View.VISIBLE;
    }

    public void setSwipeDirectionDisable(int direction) {
        // Held in a set, so disabling a side twice, or enabling one never disabled, changes
        // nothing.
        disabledSwipeDirections.add(direction);
    }

    public void setSwipeDirectionEnabled(int direction) {
        disabledSwipeDirections.remove(direction);
    }

    // A swipe to the right opens the left menu, a swipe to the left the right one
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // 50 dp in pixels: at density 2 the release must land more than 100 px from the
                // press, and the move must also be wider than it is tall.
                float swipeDistance = SWIPE_DISTANCE_DP * getResources().getDisplayMetrics().density;
                int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                if (!isOpened() && Math.abs(dx) > swipeDistance && Math.abs(dx) > Math.abs(event.getY() - downY)
                        && !disabledSwipeDirections.contains(direction)) {
                    openMenu(direction);
                    // Turning the release into a cancel makes the children under the finger end
                    // their touch without a click.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}

package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout, whose served class keeps members the app calls
 * (findDrawerWithGravity, gravityToString) to its own package: a small working drawer. The child laid out at the start edge is the drawer; it is hidden until opened and
 * shows over the content while open. The toggle given to setDrawerListener hears each change.
 */
public class DrawerLayout extends FrameLayout {
    private android.support.v7.app.b listener;

    /** Named by the served AppCompatActivity's drawer toggle, which the app does not use. */
    public interface DrawerListener {
    }

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(android.support.v7.app.b listener) {
        this.listener = listener;
    }

    /** The drawer at this gravity (3, left, or 8388611, start), or null. */
    public View findDrawerWithGravity(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                    getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (childGravity == wanted) {
                return child;
            }
        }
        return null;
    }

    /** The lock mode of the drawer at this gravity: nothing locks it, so always unlocked (0). */
    public int getDrawerLockMode(int gravity) {
        return 0;
    }

    /** Whether the start drawer is open. */
    public boolean isDrawerOpen() {
        View drawer = findDrawerWithGravity(Gravity.START);
        return drawer != null && isDrawerVisible(drawer);
    }

    /** Whether this drawer view shows. */
    public static boolean isDrawerVisible(View drawerView) {
        return drawerView.getVisibility() == View.VISIBLE;
    }

    /** Names a gravity for messages. */
    public static String gravityToString(int gravity) {
        if ((gravity & Gravity.START) == Gravity.START) {
            return "START";
        }
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "LEFT";
        }
        return Integer.toHexString(gravity);
    }

    /** Opens this drawer. */
    public void openDrawer(View drawerView) {
        drawerView.setVisibility(View.VISIBLE);
        drawerView.bringToFront();
        if (listener != null) {
            listener.onDrawerOpened(drawerView);
        }
    }

    /**
     * Closes the drawer at this gravity, if it is open. As after a closing slide, the listener hears
     * of it once the current event is done.
     */
    public void closeDrawer(int gravity) {
        final View drawer = findDrawerWithGravity(gravity);
        if (drawer != null && isDrawerVisible(drawer)) {
            drawer.setVisibility(View.GONE);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDrawerClosed(drawer);
                    }
                }
            });
        }
    }
}

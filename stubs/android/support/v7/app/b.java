package android.support.v7.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.View;

/**
 * Stand-in for the support library's drawer toggle under the name the app calls. It shows the
 * drawer indicator, drawn by the served DrawerArrowDrawable, on the action bar's home button, and
 * hears the drawer open and close.
 */
public class b {
    /** The drawer this toggle opens and closes. */
    public final DrawerLayout drawerLayout;
    /** The drawer indicator. */
    public final DrawerArrowDrawable slider;
    /** The theme's own home-as-up indicator. */
    public Drawable homeAsUpIndicator;
    /** Whether the drawer indicator is shown. */
    public boolean drawerIndicatorEnabled;
    /** Whether homeAsUpIndicator was set by the app rather than taken from the theme. */
    public boolean hasCustomUpIndicator;
    /** Content descriptions of the home button while the drawer is closed and while it is open. */
    public final int openDrawerContentDescRes = android.support.v7.appcompat.R.string.abc_action_bar_home_description;
    public final int closeDrawerContentDescRes = android.support.v7.appcompat.R.string.abc_action_bar_up_description;
    private final Activity activity;

    public b(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.slider = new DrawerArrowDrawable(activity);
        this.homeAsUpIndicator = getThemeUpIndicator();
    }

    /** Brings the indicator in line with the drawer's state. */
    public void syncState() {
        slider.setProgress(drawerLayout.isDrawerOpen() ? 1f : 0f);
        if (drawerIndicatorEnabled) {
            setActionBarUpIndicator(slider,
                    drawerLayout.isDrawerOpen() ? closeDrawerContentDescRes : openDrawerContentDescRes);
        }
    }

    /** The home-as-up indicator of the theme. */
    public Drawable getThemeUpIndicator() {
        TypedArray values = activity.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        Drawable indicator = values.getDrawable(0);
        values.recycle();
        return indicator;
    }

    /** Puts the indicator and its description on the action bar's home button. */
    public void setActionBarUpIndicator(Drawable indicator, int description) {
        ActionBar actionBar = activity instanceof AppCompatActivity
                ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(indicator);
            actionBar.setHomeActionContentDescription(description);
        }
    }

    /** The drawer has opened. */
    public void onDrawerOpened(View drawerView) {
        slider.setProgress(1f);
        if (drawerIndicatorEnabled) {
            setActionBarUpIndicator(slider, closeDrawerContentDescRes);
        }
    }

    /** The drawer has closed. */
    public void onDrawerClosed(View drawerView) {
        slider.setProgress(0f);
        if (drawerIndicatorEnabled) {
            setActionBarUpIndicator(slider, openDrawerContentDescRes);
        }
    }
}

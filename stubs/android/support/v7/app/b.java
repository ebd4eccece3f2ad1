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
 * hears the drawer open (a(View)) and close (b(View)).
 */
public class b {
    /** The drawer this toggle opens and closes. */
    public final DrawerLayout a;
    /** The drawer indicator. */
    public final DrawerArrowDrawable b;
    /** The theme's own home-as-up indicator. */
    public Drawable c_3;
    /** Whether the drawer indicator is shown. */
    public boolean d;
    /** Whether c_3 was set by the app rather than taken from the theme. */
    public boolean e;
    /** Content descriptions of the home button while the drawer is closed (f) and open (g). */
    public final int f = android.support.v7.appcompat.R.string.abc_action_bar_home_description;
    public final int g = android.support.v7.appcompat.R.string.abc_action_bar_up_description;
    private final Activity activity;

    public b(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.a = drawerLayout;
        this.b = new DrawerArrowDrawable(activity);
        this.c_3 = b();
    }

    /** Brings the indicator in line with the drawer's state. */
    public void a() {
        b.setProgress(a.a() ? 1f : 0f);
        if (d) {
            a(b, a.a() ? g : f);
        }
    }

    /** The home-as-up indicator of the theme. */
    public Drawable b() {
        TypedArray values = activity.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        Drawable indicator = values.getDrawable(0);
        values.recycle();
        return indicator;
    }

    /** Puts the indicator and its description on the action bar's home button. */
    public void a(Drawable indicator, int description) {
        ActionBar actionBar = activity instanceof AppCompatActivity
                ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(indicator);
            actionBar.setHomeActionContentDescription(description);
        }
    }

    /** The drawer has opened. */
    public void a(View drawerView) {
        b.setProgress(1f);
        if (d) {
            a(b, g);
        }
    }

    /** The drawer has closed. */
    public void b(View drawerView) {
        b.setProgress(0f);
        if (d) {
            a(b, f);
        }
    }
}

package android.support.v7.app;

/**
 * Stand-in for the support library's action bar under the name the app calls. Each member hands
 * on to the served ActionBar.
 */
public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a() {
        actionBar.setDisplayShowHomeEnabled(true);
    }

    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void b() {
        actionBar.setHomeButtonEnabled(true);
    }

    public void d() {
        actionBar.hide();
    }
}

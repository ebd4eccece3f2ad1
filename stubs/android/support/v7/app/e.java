package android.support.v7.app;

/**
 * Stand-in for the support library's activity base under the name the app extends. It is the
 * served AppCompatActivity; e() gives the object whose a() is the activity's action bar.
 */
public class e extends AppCompatActivity {

    public e e() {
        return this;
    }

    /**
     * The window's action bar, or null where the activity has none.
     */
    public a a() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar == null ? null : new a(actionBar);
    }
}

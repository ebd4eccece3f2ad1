/*
 * Gives views inflated through this context the bundled asset font. The first request for the
 * layout inflater clones the base inflater into this context and adds a factory; later requests
 * get the cached copy. The factory handles only the plain tags "Button" and "EditText". For any
 * other tag it returns null, so normal inflation builds that view. Every other system service
 * request goes to the base context.
 */
package com.normelin.apps.sleepsounds;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The context that Player attaches. Its layout inflater makes the plain buttons and text fields of
 * Player's layouts in the app's font.
 */
public class FontContextWrapper extends ContextWrapper {

    /**
     * Built on the first inflater request and reused afterwards.
     */
    private LayoutInflater inflater;

    public FontContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
            return super.getSystemService(name);
        }
        if (inflater == null) {
            // Cloning with this wrapper as the context means views inflated through the clone see
            // the wrapper, and the factory is set only on the clone, not on the base inflater.
            inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            inflater.setFactory2(new LayoutInflater.Factory2() {
                @Override
                public View onCreateView(View parent, String viewName, Context context, AttributeSet attrs) {
                    // The variant that takes a parent ignores it and uses the same tag handling.
                    return onCreateView(viewName, context, attrs);
                }

                @Override
                public View onCreateView(String viewName, Context context, AttributeSet attrs) {
                    TextView view;
                    // The names must match exactly, so a fully qualified or other widget tag falls
                    // through to null and keeps its default font.
                    if (viewName.equals("Button")) {
                        view = new Button(context, attrs);
                    } else if (viewName.equals("EditText")) {
                        view = new EditText(context, attrs);
                    } else {
                        return null;
                    }
                    // The font is loaded from the assets again for each view created here.
                    view.setTypeface(Typeface.createFromAsset(context.getAssets(), "DSGabriele.ttf"));
                    return view;
                }
            });
        }
        return inflater;
    }
}

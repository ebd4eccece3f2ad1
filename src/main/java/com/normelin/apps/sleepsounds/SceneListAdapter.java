package com.normelin.apps.sleepsounds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * A row per name: a scene or preset shows its name over its picture (backs) in its colour
 * (colors). The Spacer row is an empty gap and the Bwt row a plain promo for the store link it
 * opens; their 1 and 2 are not resource ids. In the favorites each preset row has a delete control.
 */
public class SceneListAdapter extends ArrayAdapter<String> {

    private final String[] names;
    private final Integer[] colors;
    private final Integer[] backs;
    private final boolean isMainMenu;
    private final Integer[] ids;

    public SceneListAdapter(Context context, String[] names, Integer[] colors, Integer[] backs, boolean isMainMenu, Integer[] ids) {
        super(context, R.layout.scene_row, names);
        this.names = names;
        this.colors = colors;
        this.backs = backs;
        this.isMainMenu = isMainMenu;
        this.ids = ids;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (names[position].equals("Spacer")) {
            View gap = new View(getContext());
            gap.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.spacer_height)));
            return gap;
        }
        View row = LayoutInflater.from(getContext()).inflate(R.layout.scene_row, parent, false);
        MyTextView name = row.findViewById(R.id.name);
        ImageView back = row.findViewById(R.id.back);
        if (names[position].equals("Bwt")) {
            name.setText(R.string.bwt_promo);
            name.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
            back.setVisibility(View.GONE);
            return row;
        }
        name.setText(names[position]);
        name.setBackgroundColor(getContext().getResources().getColor(colors[position]));
        back.setImageResource(backs[position]);
        if (!isMainMenu) {
            ImageButton delete = row.findViewById(R.id.delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.showDeleteDialog(ids[position]);
                }
            });
        }
        return row;
    }
}

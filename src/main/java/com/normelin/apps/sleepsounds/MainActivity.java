/*
 * Shows either a fixed list of nature sound scenes or the saved favorite presets, and starts the
 * Player activity with the chosen entry's values. onCreate builds the scene list, a six-item
 * navigation drawer and the drawer toggle. Drawer items either swap the list adapter between the
 * built-in scenes and presets read through DatabaseHelper, or open store and web pages. isMainMenu
 * records which list is on screen, and title holds the toolbar text that onBackPressed and the
 * drawer's close callback write out. showDeleteDialog is reached through the static instance; it
 * deletes one preset and rebuilds the favorites list in the same fields the drawer uses.
 */
package com.normelin.apps.sleepsounds;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Every list click handler reads these instance fields when the click happens rather than copying
 * them, so replacing an array changes what later clicks send to Player.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Assigned in onCreate. showDeleteDialog uses it as the dialog's context and to reach the
     * list, the views and the arrays, so it can only be called once onCreate has run.
     */
    public static MainActivity instance;
    /**
     * Created in onCreate. It supplies the presets cursor for the favorites list and the writable
     * database used for deletes.
     */
    public DatabaseHelper dbHelper;
    /**
     * Shown in place of listView when the presets query returns no rows. It is hidden again
     * whenever a list is shown.
     */
    MyTextView emptyView;
    ListView listView;
    /**
     * ids through sfx4Values, scenes and names are parallel arrays for the favorites list. Index i
     * holds row i of the presets cursor, and the last two indexes hold the Spacer and Bwt rows.
     * Each rebuild replaces these arrays with new ones instead of resizing them.
     */
    Integer[] ids;
    Integer[] backs;
    Integer[] players;
    Integer[] sfx1Values;
    Integer[] sfx2Values;
    Integer[] sfx3Values;
    Integer[] sfx4Values;
    Integer[] sfx1Statuses;
    Integer[] sfx2Statuses;
    Integer[] sfx3Statuses;
    Integer[] sfx4Statuses;
    /**
     * icons and backs are passed to SceneListAdapter with names and ids. For the two trailing rows
     * they hold 1 and 2, the same values that sceneColors and sceneBacks use for their Spacer and
     * Bwt entries.
     */
    Integer[] icons;
    Integer[] orders;
    String[] scenes;
    String[] names;
    /**
     * Built in onCreate. onConfigurationChanged, onOptionsItemSelected and onPostCreate all
     * dereference it, so they depend on onCreate having finished.
     */
    private android.support.v7.app.b drawerToggle;
    DrawerLayout drawerLayout;
    private ListView navList;
    private MenuAdapter navAdapter;
    /**
     * The text written to the toolbar when the drawer closes and when back returns to the scene
     * list. Assigning it alone does not change the screen.
     */
    String title;
    /**
     * True while the built-in scene list is shown. In that state back uses the default handling;
     * otherwise back returns to the scene list. The value is also passed to each SceneListAdapter.
     */
    boolean isMainMenu = true;

    /**
     * Shows a custom dialog that deletes the preset whose _id is presetId. On success it rebuilds
     * the favorites list the same way drawer item 1 does and leaves isMainMenu false, so back
     * later returns to the scene list. It relies on instance having been set.
     */
    public static void showDeleteDialog(int presetId)
    {
        final Dialog dialog = new Dialog(instance);
        RelativeLayout layout = (RelativeLayout) instance.getLayoutInflater().inflate(R.layout.delete_dialog, null);
        // The transparent window background means only the inflated layout's own drawing appears
        // around the buttons.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        Button deleteButton = layout.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                SQLiteDatabase db = instance.dbHelper.getWritableDatabase();
                // delete returns the number of rows removed. Only exactly one counts as success,
                // so an id that matches no row goes to the failure branch.
                if (db.delete("preset", "_id = ? ", new String[]{Integer.toString(presetId)}) == 1)
                {
                    Toast.makeText(instance, "Deleted", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    dialog.dismiss();
                    // The dialog is opened from the favorites list, so the activity stays in
                    // favorites mode after the rebuild. The toolbar title is left to the existing
                    // title flow.
                    instance.isMainMenu = false;
                    Cursor myCursor = instance.dbHelper.getPresets();
                    if (myCursor != null && myCursor.getCount() != 0)
                    {
                        instance.emptyView.setVisibility(View.GONE);
                        instance.listView.setVisibility(ListView.VISIBLE);
                        // Every array is sized to the row count plus 2. For example, 3 presets
                        // give length 5: indexes 0 to 2 come from the cursor, index 3 is the
                        // Spacer row and index 4 is the Bwt row.
                        instance.orders = new Integer[myCursor.getCount() + 2];
                        instance.scenes = new String[myCursor.getCount() + 2];
                        instance.ids = new Integer[myCursor.getCount() + 2];
                        instance.backs = new Integer[myCursor.getCount() + 2];
                        instance.icons = new Integer[myCursor.getCount() + 2];
                        instance.names = new String[myCursor.getCount() + 2];
                        instance.sfx1Statuses = new Integer[myCursor.getCount() + 2];
                        instance.sfx2Statuses = new Integer[myCursor.getCount() + 2];
                        instance.sfx3Statuses = new Integer[myCursor.getCount() + 2];
                        instance.sfx4Statuses = new Integer[myCursor.getCount() + 2];
                        instance.players = new Integer[myCursor.getCount() + 2];
                        instance.sfx1Values = new Integer[myCursor.getCount() + 2];
                        instance.sfx2Values = new Integer[myCursor.getCount() + 2];
                        instance.sfx3Values = new Integer[myCursor.getCount() + 2];
                        instance.sfx4Values = new Integer[myCursor.getCount() + 2];
                        int count = 0;
                        // The count is non-zero here, so moveToFirst succeeds. After the loop,
                        // count equals the number of rows, which is the first free slot.
                        if (myCursor.moveToFirst())
                        {
                            do
                            {
                                instance.orders[count] = myCursor.getInt(myCursor.getColumnIndex("number"));
                                instance.scenes[count] = myCursor.getString(myCursor.getColumnIndex("scene"));
                                instance.names[count] = myCursor.getString(myCursor.getColumnIndex("name"));
                                instance.ids[count] = myCursor.getInt(myCursor.getColumnIndex("_id"));
                                instance.backs[count] = myCursor.getInt(myCursor.getColumnIndex("back"));
                                instance.icons[count] = myCursor.getInt(myCursor.getColumnIndex("icon"));
                                instance.sfx1Statuses[count] = myCursor.getInt(myCursor.getColumnIndex("sfx1_status"));
                                instance.sfx2Statuses[count] = myCursor.getInt(myCursor.getColumnIndex("sfx2_status"));
                                instance.sfx3Statuses[count] = myCursor.getInt(myCursor.getColumnIndex("sfx3_status"));
                                instance.sfx4Statuses[count] = myCursor.getInt(myCursor.getColumnIndex("sfx4_status"));
                                instance.players[count] = myCursor.getInt(myCursor.getColumnIndex("player"));
                                instance.sfx1Values[count] = myCursor.getInt(myCursor.getColumnIndex("sfx1"));
                                instance.sfx2Values[count] = myCursor.getInt(myCursor.getColumnIndex("sfx2"));
                                instance.sfx3Values[count] = myCursor.getInt(myCursor.getColumnIndex("sfx3"));
                                instance.sfx4Values[count] = myCursor.getInt(myCursor.getColumnIndex("sfx4"));
                                count++;
                            } while (myCursor.moveToNext());
                        }
                        // Only scenes, names, ids, backs and icons are filled for the two trailing
                        // rows. Their orders, statuses, players and sfx values stay null, and the
                        // click handler reaches them only after it has filtered those rows out by
                        // name.
                        instance.scenes[count] = "Spacer";
                        instance.names[count] = "Spacer";
                        instance.ids[count] = 1;
                        instance.backs[count] = 1;
                        instance.icons[count] = 1;
                        // The pre-increment moves count to the last slot, one past the Spacer row.
                        instance.scenes[++count] = "Bwt";
                        instance.names[count] = "Bwt";
                        instance.ids[count] = 2;
                        instance.backs[count] = 2;
                        instance.icons[count] = 2;
                        // Unlike the scene list, this adapter gets the preset ids and isMainMenu
                        // false.
                        ListAdapter adapter = new SceneListAdapter(instance, instance.names, instance.icons, instance.backs, instance.isMainMenu, instance.ids);
                        if (instance.listView != null)
                        {
                            instance.listView.setAdapter(adapter);
                            instance.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Rows are matched by name, so a preset whose name equals Bwt
                                    // or Spacer is handled as that row.
                                    if (instance.names[position].equals("Bwt")) {
                                        // The store app's market scheme is tried first. If no
                                        // activity can handle it, ActivityNotFoundException falls
                                        // back to the same page opened through an https link.
                                        Uri uri = Uri.parse("market://details?id=com.normelin.apps.brainwavetherapy");
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        // NO_HISTORY keeps the store page out of the back stack
                                        // once the user leaves it. NEW_DOCUMENT together with
                                        // MULTIPLE_TASK opens it as a separate task.
                                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        try {
                                            instance.startActivity(goToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            instance.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.normelin.apps.brainwavetherapy")));
                                        }
                                    } else if (!instance.names[position].equals("Spacer")) {
                                        // A favorite sends its stored values: the scene column as
                                        // from, the number column as order, and fav true. The
                                        // built-in list sends fav false and fixed defaults
                                        // instead.
                                        Intent intent = new Intent(view.getContext(), Player.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("from", instance.scenes[position]);
                                        intent.putExtra("name", instance.names[position]);
                                        intent.putExtra("order", instance.orders[position]);
                                        intent.putExtra("back", instance.backs[position]);
                                        intent.putExtra("icon", instance.icons[position]);
                                        intent.putExtra("fav", true);
                                        intent.putExtra("sfxstat1", instance.sfx1Statuses[position]);
                                        intent.putExtra("sfxstat2", instance.sfx2Statuses[position]);
                                        intent.putExtra("sfxstat3", instance.sfx3Statuses[position]);
                                        intent.putExtra("sfxstat4", instance.sfx4Statuses[position]);
                                        intent.putExtra("player", instance.players[position]);
                                        intent.putExtra("sfx1", instance.sfx1Values[position]);
                                        intent.putExtra("sfx2", instance.sfx2Values[position]);
                                        intent.putExtra("sfx3", instance.sfx3Values[position]);
                                        intent.putExtra("sfx4", instance.sfx4Values[position]);
                                        instance.startActivity(intent);
                                    }
                                }
                            });
                        }
                    } else if (myCursor != null && myCursor.getCount() == 0) {
                        // With zero presets the list is hidden and emptyView is shown. The adapter
                        // already on listView is left in place but is no longer visible.
                        instance.emptyView.setVisibility(View.VISIBLE);
                        instance.listView.setVisibility(ListView.GONE);
                    }
                    myCursor.close();
                    // Only the field changes here. The toolbar text is written from title by the
                    // drawer's close callback and by onBackPressed.
                    instance.title = "Favorites";
                } else {
                    // Any delete count other than 1 only closes the dialog and leaves the list and
                    // title untouched.
                    Toast.makeText(instance, "Could not Delete", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
        });
        Button cancelButton = layout.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        // requestWindowFeature has to come before setContentView, because a window rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Asks for a garbage collection after any result comes back from an activity started for a
     * result. Runtime.gc is only a hint to the VM.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Runtime.getRuntime().gc();
    }

    /**
     * In the scene list, back leaves as usual. From favorites, it rebuilds the scene list instead
     * of leaving.
     */
    public void onBackPressed() {
        if (isMainMenu)
            super.onBackPressed();
        else
        {

            // Restores the same adapter arguments and click handling as onCreate. It then writes
            // title to the toolbar directly, because no drawer close follows to do it.
            isMainMenu = true;
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(ListView.VISIBLE);
            ListAdapter adapter = new SceneListAdapter(this, sceneNames, sceneColors, sceneBacks, isMainMenu, null);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if (sceneNames[position].equals("Bwt"))
                    {
                        Uri uri = Uri.parse("market://details?id=com.normelin.apps.brainwavetherapy");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try
                        {
                            startActivity(goToMarket);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.normelin.apps.brainwavetherapy")));
                        }
                    }
                    else if (!sceneNames[position].equals("Spacer"))
                    {
                        Intent intent = new Intent(view.getContext(), Player.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from", sceneNames[position]);
                        intent.putExtra("name", sceneNames[position]);
                        intent.putExtra("order", position);
                        intent.putExtra("back", sceneBacks[position]);
                        intent.putExtra("icon", sceneColors[position]);
                        intent.putExtra("fav", false);
                        // Built-in scenes always start Player with every sfx status at 0 and every
                        // level at 50.
                        intent.putExtra("sfxstat1", 0);
                        intent.putExtra("sfxstat2", 0);
                        intent.putExtra("sfxstat3", 0);
                        intent.putExtra("sfxstat4", 0);
                        intent.putExtra("player", 50);
                        intent.putExtra("sfx1", 50);
                        intent.putExtra("sfx2", 50);
                        intent.putExtra("sfx3", 50);
                        intent.putExtra("sfx4", 50);
                        startActivity(intent);
                    }
                }
            });
            title = "Nature Sleep Sounds";
            Toolbar toolbar = findViewById(R.id.mytoolbar);
            MyTextView textView = toolbar.findViewById(R.id.toolbar_title);
            textView.setText(title);
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reload the up indicator from the theme unless one was set explicitly
        if (!drawerToggle.hasCustomUpIndicator)
        {
            drawerToggle.homeAsUpIndicator = drawerToggle.getThemeUpIndicator();
        }
        drawerToggle.syncState();
    }

    /**
     * Steps run in dependency order: the database helper and instance come first so
     * showDeleteDialog can work, then the scene list, the action bar home button, the title, the
     * drawer menu, and last the drawer toggle that is registered on drawerLayout.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbHelper = new DatabaseHelper(this);
        emptyView = findViewById(R.id.noItems);
        // From this point a delete dialog can reach this activity's fields through instance.
        instance = this;
        // The list starts in scene form: isMainMenu still has its initial value of true, and no
        // ids are passed.
        ListAdapter adapter = new SceneListAdapter(this, sceneNames, sceneColors, sceneBacks, isMainMenu, null);
        listView = findViewById(R.id.myListView);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(true);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(ListView.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // In sceneNames, index 19 is Spacer and index 20 is Bwt. A click on Spacer starts
                // nothing.
                if (sceneNames[position].equals("Bwt"))
                {
                    Uri uri = Uri.parse("market://details?id=com.normelin.apps.brainwavetherapy");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try
                    {
                        startActivity(goToMarket);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.normelin.apps.brainwavetherapy")));
                    }
                }
                else if (!sceneNames[position].equals("Spacer"))
                {
                    // For a built-in scene, from and name are both the scene name, and icon
                    // carries the color resource from sceneColors.
                    Intent intent = new Intent(view.getContext(), Player.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from", sceneNames[position]);
                    intent.putExtra("name", sceneNames[position]);
                    // order is the list position, which here is also the index into sceneNames,
                    // sceneBacks and sceneColors. For example, Forest sends order 4.
                    intent.putExtra("order", position);
                    intent.putExtra("back", sceneBacks[position]);
                    intent.putExtra("icon", sceneColors[position]);
                    intent.putExtra("fav", false);
                    intent.putExtra("sfxstat1", 0);
                    intent.putExtra("sfxstat2", 0);
                    intent.putExtra("sfxstat3", 0);
                    intent.putExtra("sfxstat4", 0);
                    intent.putExtra("player", 50);
                    intent.putExtra("sfx1", 50);
                    intent.putExtra("sfx2", 50);
                    intent.putExtra("sfx3", 50);
                    intent.putExtra("sfx4", 50);
                    startActivity(intent);
                }
            }
        });
        navList = findViewById(R.id.navList);
        // The home button must be shown and enabled so that android.R.id.home reaches
        // onOptionsItemSelected, which toggles the drawer.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        // title starts as the activity's label from getTitle. Switching lists later replaces it
        // with fixed names.
        title = getTitle().toString();
        Toolbar toolbar = findViewById(R.id.mytoolbar);

        MyTextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(title);
        // menuItems and menuIcons are parallel with six entries each, and their positions 0 to 5
        // select the cases of the switch below.
        navAdapter = new MenuAdapter(this, menuItems, menuIcons);

        navList.setAdapter(navAdapter);
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // closeDrawer animates, so onDrawerClosed, which writes title to the toolbar, runs
                // after this switch has updated title.
                drawerLayout.closeDrawer(Gravity.LEFT);
                switch (position)
                {
                    // Main Menu rebuilds the scene list exactly as onCreate and onBackPressed do.
                    case 0:
                        isMainMenu = true;
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(ListView.VISIBLE);
                        // adapter is declared inside the switch block, so it stays in scope for
                        // case 1, which assigns it again.
                        ListAdapter adapter = new SceneListAdapter(MainActivity.this, sceneNames, sceneColors, sceneBacks, isMainMenu, null);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                if (sceneNames[position].equals("Bwt"))
                                {
                                    Uri uri = Uri.parse("market://details?id=com.normelin.apps.brainwavetherapy");
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    try
                                    {
                                        startActivity(goToMarket);
                                    }
                                    catch (ActivityNotFoundException e)
                                    {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.normelin.apps.brainwavetherapy")));
                                    }
                                } else if (!sceneNames[position].equals("Spacer"))
                                {
                                    Intent intent = new Intent(view.getContext(), Player.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("from", sceneNames[position]);
                                    intent.putExtra("name", sceneNames[position]);
                                    intent.putExtra("order", position);
                                    intent.putExtra("back", sceneBacks[position]);
                                    intent.putExtra("icon", sceneColors[position]);
                                    intent.putExtra("fav", false);
                                    intent.putExtra("sfxstat1", 0);
                                    intent.putExtra("sfxstat2", 0);
                                    intent.putExtra("sfxstat3", 0);
                                    intent.putExtra("sfxstat4", 0);
                                    intent.putExtra("player", 50);
                                    intent.putExtra("sfx1", 50);
                                    intent.putExtra("sfx2", 50);
                                    intent.putExtra("sfx3", 50);
                                    intent.putExtra("sfx4", 50);
                                    startActivity(intent);
                                }
                            }
                        });
                        // The toolbar shows this once the drawer has finished closing.
                        title = "Nature Sleep Sounds";
                        break;

                    case 1:
                        // Favorites: the arrays are rebuilt from the presets cursor in the rows
                        // plus 2 layout described in showDeleteDialog. Both copies write the same
                        // fields that this case's click handler reads, so they must stay in step.
                        isMainMenu = false;
                        Cursor myCursor = dbHelper.getPresets();
                        // A cursor with rows fills the arrays and shows the list. A cursor with no
                        // rows shows emptyView instead.
                        if (myCursor != null && myCursor.getCount() != 0)
                        {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(ListView.VISIBLE);
                            orders = new Integer[myCursor.getCount() + 2];
                            scenes = new String[myCursor.getCount() + 2];
                            ids = new Integer[myCursor.getCount() + 2];
                            backs = new Integer[myCursor.getCount() + 2];
                            icons = new Integer[myCursor.getCount() + 2];
                            names = new String[myCursor.getCount() + 2];
                            sfx1Statuses = new Integer[myCursor.getCount() + 2];
                            sfx2Statuses = new Integer[myCursor.getCount() + 2];
                            sfx3Statuses = new Integer[myCursor.getCount() + 2];
                            sfx4Statuses = new Integer[myCursor.getCount() + 2];
                            players = new Integer[myCursor.getCount() + 2];
                            sfx1Values = new Integer[myCursor.getCount() + 2];
                            sfx2Values = new Integer[myCursor.getCount() + 2];
                            sfx3Values = new Integer[myCursor.getCount() + 2];
                            sfx4Values = new Integer[myCursor.getCount() + 2];
                            int count = 0;
                            if (myCursor.moveToFirst())
                            {
                                do
                                {
                                    orders[count] = myCursor.getInt(myCursor.getColumnIndex("number"));
                                    scenes[count] = myCursor.getString(myCursor.getColumnIndex("scene"));
                                    names[count] = myCursor.getString(myCursor.getColumnIndex("name"));
                                    ids[count] = myCursor.getInt(myCursor.getColumnIndex("_id"));
                                    backs[count] = myCursor.getInt(myCursor.getColumnIndex("back"));
                                    icons[count] = myCursor.getInt(myCursor.getColumnIndex("icon"));
                                    sfx1Statuses[count] = myCursor.getInt(myCursor.getColumnIndex("sfx1_status"));
                                    sfx2Statuses[count] = myCursor.getInt(myCursor.getColumnIndex("sfx2_status"));
                                    sfx3Statuses[count] = myCursor.getInt(myCursor.getColumnIndex("sfx3_status"));
                                    sfx4Statuses[count] = myCursor.getInt(myCursor.getColumnIndex("sfx4_status"));
                                    players[count] = myCursor.getInt(myCursor.getColumnIndex("player"));
                                    sfx1Values[count] = myCursor.getInt(myCursor.getColumnIndex("sfx1"));
                                    sfx2Values[count] = myCursor.getInt(myCursor.getColumnIndex("sfx2"));
                                    sfx3Values[count] = myCursor.getInt(myCursor.getColumnIndex("sfx3"));
                                    sfx4Values[count] = myCursor.getInt(myCursor.getColumnIndex("sfx4"));
                                    count++;
                                } while (myCursor.moveToNext());
                            }
                            // The same two trailing rows as in showDeleteDialog, with the same
                            // values, so both rebuilds produce identical arrays for the adapter.
                            scenes[count] = "Spacer";
                            names[count] = "Spacer";
                            ids[count] = 1;
                            backs[count] = 1;
                            icons[count] = 1;
                            scenes[++count] = "Bwt";
                            names[count] = "Bwt";
                            ids[count] = 2;
                            backs[count] = 2;
                            icons[count] = 2;
                            adapter = new SceneListAdapter(MainActivity.this, names, icons, backs, isMainMenu, ids);
                            if (listView != null)
                            {
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                    {
                                        // Reads the fields at click time, so a later rebuild from
                                        // showDeleteDialog changes what this handler sees.
                                        if (names[position].equals("Bwt"))
                                        {
                                            Uri uri = Uri.parse("market://details?id=com.normelin.apps.brainwavetherapy");
                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                            try
                                            {
                                                startActivity(goToMarket);
                                            }
                                            catch (ActivityNotFoundException e)
                                            {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=com.normelin.apps.brainwavetherapy")));
                                            }
                                        }
                                        else if (!names[position].equals("Spacer"))
                                        {
                                            Intent intent = new Intent(view.getContext(), Player.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("from", scenes[position]);
                                            intent.putExtra("name", names[position]);
                                            intent.putExtra("order", orders[position]);
                                            intent.putExtra("back", backs[position]);
                                            intent.putExtra("icon", icons[position]);
                                            intent.putExtra("fav", true);
                                            intent.putExtra("sfxstat1", sfx1Statuses[position]);
                                            intent.putExtra("sfxstat2", sfx2Statuses[position]);
                                            intent.putExtra("sfxstat3", sfx3Statuses[position]);
                                            intent.putExtra("sfxstat4", sfx4Statuses[position]);
                                            intent.putExtra("player", players[position]);
                                            intent.putExtra("sfx1", sfx1Values[position]);
                                            intent.putExtra("sfx2", sfx2Values[position]);
                                            intent.putExtra("sfx3", sfx3Values[position]);
                                            intent.putExtra("sfx4", sfx4Values[position]);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }
                        else if (myCursor != null && myCursor.getCount() == 0)
                        {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(ListView.GONE);
                        }
                        myCursor.close();
                        // Set before the drawer-close callback fires, so the toolbar shows
                        // Favorites even when the presets table is empty.
                        title = "Favorites";
                        break;

                    case 2:
                        // Rate Us opens this app's own store page, built from its package name,
                        // and falls back to the web form of that page.
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try
                        {
                            startActivity(goToMarket);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }
                        break;

                    case 3:
                        // More Apps opens the developer's page in the store app and falls back to
                        // the web form of the same page.
                        uri = Uri.parse("market://developer?id=Sample+Studio");
                        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try
                        {
                            startActivity(goToMarket);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
                        }
                        break;

                    case 4:
                        // About Us and Privacy Policy have no store form, so when no activity
                        // handles the link the only result is a toast.
                        uri = Uri.parse("https://sample-studio.example/home");
                        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try
                        {
                            startActivity(goToMarket);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(MainActivity.this, "Site not available right now!", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 5:
                        uri = Uri.parse("http://appreviewdesk.com/app/android-Nature-Sleep-Sounds-Pro#seventh");
                        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try
                        {
                            startActivity(goToMarket);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(MainActivity.this, "Site not available right now!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        // Anonymous subclass with two overrides. onDrawerOpened puts "Options" in the toolbar, and
        // onDrawerClosed restores the current title. Both call invalidateOptionsMenu so the options
        // menu is rebuilt.
        drawerToggle = new android.support.v7.app.b(this, drawerLayout)
        {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                Toolbar toolbar = findViewById(R.id.mytoolbar);
                MyTextView textView = toolbar.findViewById(R.id.toolbar_title);
                textView.setText("Options");
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                Toolbar toolbar = findViewById(R.id.mytoolbar);
                MyTextView textView = toolbar.findViewById(R.id.toolbar_title);
                // title is read when the drawer closes, so whatever the switch or showDeleteDialog
                // stored last is what appears.
                textView.setText(title);
                invalidateOptionsMenu();
            }
        };
        // Enable the drawer indicator on the toolbar
        if (!drawerToggle.drawerIndicatorEnabled)
        {
            // The content description is picked according to whether the drawer is open.
            // drawerIndicatorEnabled, set just after, is what onOptionsItemSelected checks before
            // it handles the home button.
            drawerToggle.setActionBarUpIndicator(drawerToggle.slider, drawerToggle.drawerLayout.isDrawerOpen()
                    ? drawerToggle.closeDrawerContentDescRes : drawerToggle.openDrawerContentDescRes);
            drawerToggle.drawerIndicatorEnabled = true;
        }
        // Registers the object built above as the drawer listener, so its two overrides
        // receive the drawer's callbacks.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Adds no items but returns true, so the menu is still displayed. The invalidateOptionsMenu
     * calls in the drawer callbacks re-run this empty build.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    /**
     * Handles only the home item: it opens or closes the start drawer according to visibility and
     * lock mode, then consumes the event. Every other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home button opens or closes the start drawer unless it is locked
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.drawerIndicatorEnabled)
        {
            boolean drawerVisible = false;
            // lockMode 2 blocks the close branch and lockMode 1 blocks the open branch. For
            // example, a visible drawer with lockMode 0 is closed, while a visible drawer with
            // lockMode 2 skips the close and, since 2 is not 1, is asked to open again.
            int lockMode = drawerToggle.drawerLayout.getDrawerLockMode(Gravity.START);
            View drawerView = drawerToggle.drawerLayout.findDrawerWithGravity(Gravity.START);
            if (drawerView != null)
            {
                drawerVisible = DrawerLayout.isDrawerVisible(drawerView);
            }
            if (drawerVisible && lockMode != 2)
            {
                drawerToggle.drawerLayout.closeDrawer(Gravity.START);
            }
            else if (lockMode != 1)
            {
                View startDrawer = drawerToggle.drawerLayout.findDrawerWithGravity(Gravity.START);
                // With no start drawer, drawerVisible stays false and the open path throws
                // IllegalArgumentException naming the gravity, unless lockMode 1 skips that path.
                if (startDrawer == null)
                {
                    throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.gravityToString(Gravity.START));
                }
                drawerToggle.drawerLayout.openDrawer(startDrawer);
            }
            // Returning true marks the home click as consumed, so the superclass never receives
            // it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and after any saved state has been restored, so the toggle is synced
     * against the drawer's restored state.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * The built-in scene list, 19 scenes followed by the Spacer and Bwt rows. It must keep the
     * same order and length as sceneColors and sceneBacks, because all three are indexed by list
     * position.
     */
    String[] sceneNames = {"Swamp", "Wind", "Car", "Waterfall", "Forest",
            "Creek", "Train", "Underwater", "Night Camp", "Night Lake",
            "Sea Waves", "Winter", "Japanese Scenery", "Airplane", "Winter Inside",
            "Tent", "Rainforest", "Cave", "Ship", "Spacer", "Bwt"
    };

    /**
     * Drawer labels whose positions are the switch cases in onCreate's navList click handler.
     * Reordering them changes which action each label triggers.
     */
    String[] menuItems = {"Main Menu", "Favorites", "Rate Us", "More Apps", "About Us", "Privacy Policy"};
    /**
     * One icon per entry in menuItems, in the same order.
     */
    Integer[] menuIcons = {R.drawable.defaulticon, R.drawable.favorites, R.drawable.rate, R.drawable.plus, R.drawable.more, R.drawable.more};
    /**
     * Color resources passed to Player as icon. The final 1 and 2 occupy the Spacer and Bwt slots,
     * which never reach Player.
     */
    Integer[] sceneColors = {R.color.swamp, R.color.wind, R.color.car, R.color.waterfall, R.color.forest,
            R.color.creek, R.color.train, R.color.underwater, R.color.nightcamp, R.color.nightlake,
            R.color.seawaves, R.color.winter, R.color.japanese, R.color.airplane, R.color.winterinside,
            R.color.tent, R.color.rainforest, R.color.cave, R.color.ship, 1, 2
    };
    /**
     * Background drawables for each scene, sent as back. The final 1 and 2 occupy the Spacer and
     * Bwt slots, matching the values in the favorites arrays.
     */
    Integer[] sceneBacks = {R.drawable.swamp_main, R.drawable.windback_main, R.drawable.car_main, R.drawable.waterfall_main, R.drawable.forest_main,
            R.drawable.creekback_main, R.drawable.train_main, R.drawable.underwater_main, R.drawable.night_camp_main, R.drawable.night_lake_main,
            R.drawable.seawaves_main, R.drawable.winter_main, R.drawable.japaniese_scenery_main, R.drawable.aeroplane_main, R.drawable.winter_inside_main,
            R.drawable.tent_main, R.drawable.rainforest_main, R.drawable.cave_main, R.drawable.ship_main, 1, 2};
}

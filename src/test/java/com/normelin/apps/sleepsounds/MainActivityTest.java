/*
 * Robolectric tests of the main screen. Each test launches the app through Host, then drives the
 * scene list, the drawer and the home button and reads the started intents, toasts and dialogs.
 * Presets are written straight into the activity's database to set up the favorites list. Store
 * and web links are checked both with resolvers present and with activity checking on, where an
 * intent that nothing can resolve makes the app fall back or show a toast.
 */
package com.normelin.apps.sleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private ListView list;

    /**
     * Launch goes through Host, so the bound PlayerService and the media info for Robolectric's
     * player exist before the activity is created.
     */
    @Before
    public void start() throws Exception {
        main = (MainActivity) Host.launch().get();
        list = main.findViewById(R.id.myListView);
    }

    private void click(ListView listView, int position) {
        // The row view is built through the adapter so the click carries a real view. After the
        // click, the main looper is idled so posted work and started activities are in place
        // before the assertions.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toolbarText() {
        return ((MyTextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Clicks a drawer row by position. The tests show 0 is the scene list, 1 Favorites, 2 Rate us,
     * 3 More apps, and 4 and 5 web pages.
     */
    private void drawer(int position) {
        click(main.findViewById(R.id.navList), position);
    }

    /**
     * Inserts a row with fixed levels and switches: main level 70, effect levels 20/30/40/60, and
     * status 1,0,1,0. The favorite test below reads these values back from the intent.
     */
    private void savePreset(String name, String scene, int back, int icon) {
        ContentValues values = new ContentValues();
        values.put("number", 4);
        values.put("name", name);
        values.put("scene", scene);
        values.put("back", back);
        values.put("icon", icon);
        values.put("player", 70);
        values.put("sfx1", 20);
        values.put("sfx2", 30);
        values.put("sfx3", 40);
        values.put("sfx4", 60);
        values.put("sfx1_status", 1);
        values.put("sfx2_status", 0);
        values.put("sfx3_status", 1);
        values.put("sfx4_status", 0);
        main.dbHelper.getWritableDatabase().insert("preset", null, values);
    }

    @Test
    public void startShowsSceneListUnderTheActivityTitle() {
        // The list has 21 rows: 19 scenes, then the Spacer at index 19 and the Bwt promo at index
        // 20.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("Swamp", list.getAdapter().getItem(0));
        assertEquals("Spacer", list.getAdapter().getItem(19));
        assertEquals("Bwt", list.getAdapter().getItem(20));
        assertEquals("Nature Sleep Sounds", toolbarText());
    }

    @Test
    public void sceneOpensPlayerWithDefaults() {
        // Position 4 is Forest. A scene opened from the list has no saved preset, so the intent
        // carries the order 4, fav false and the default level 50 for the main sound and the
        // effects.
        click(list, 4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Player.class.getName(), intent.getComponent().getClassName());
        assertEquals("Forest", intent.getStringExtra("from"));
        assertEquals(4, intent.getIntExtra("order", -1));
        assertEquals(R.drawable.forest_main, intent.getIntExtra("back", 0));
        assertEquals(R.color.forest, intent.getIntExtra("icon", 0));
        assertFalse(intent.getBooleanExtra("fav", true));
        assertEquals(50, intent.getIntExtra("player", 0));
        assertEquals(50, intent.getIntExtra("sfx3", 0));
        // A stock scene starts with effect 2 switched off.
        assertEquals(0, intent.getIntExtra("sfxstat2", -1));
    }

    @Test
    public void spacerOpensNothingAndBwtOpensTheStorePage() {
        // Clicking the Spacer starts nothing; clicking Bwt starts a view intent for the market
        // scheme.
        click(list, 19);
        assertNull(shadowOf(main).getNextStartedActivity());
        click(list, 20);
        assertEquals("market://details?id=com.normelin.apps.brainwavetherapy",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStoreApp() {
        // With activity checking on, starting an intent that nothing resolves throws. Only the
        // browser and https/http store pages are registered here, so every market link fails and
        // the app must retry with the web address.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browser, new android.content.pm.ResolveInfo());
        for (String page : new String[]{"https://play.google.com/store/apps/details?id=com.normelin.apps.brainwavetherapy",
                "http://play.google.com/store/apps/details?id=com.normelin.apps.sleepsounds",
                "http://play.google.com/store/apps/developer?id=Sample+Studio"}) {
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(page)), new android.content.pm.ResolveInfo());
        }
        click(list, 20);
        assertEquals("https://play.google.com/store/apps/details?id=com.normelin.apps.brainwavetherapy",
                shadowOf(main).getNextStartedActivity().getDataString());
        // The same fallback holds for the drawer's Rate us and More apps rows.
        drawer(2);
        assertEquals("http://play.google.com/store/apps/details?id=com.normelin.apps.sleepsounds",
                shadowOf(main).getNextStartedActivity().getDataString());
        drawer(3);
        assertEquals("http://play.google.com/store/apps/developer?id=Sample+Studio",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateUsAndMoreAppsOpenTheStore() {
        drawer(2);
        assertEquals("market://details?id=com.normelin.apps.sleepsounds", shadowOf(main).getNextStartedActivity().getDataString());
        drawer(3);
        assertEquals("market://developer?id=Sample+Studio", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void webLinksOpenOrToast() {
        // Drawer rows 4 and 5 open web pages. Once activity checking is on and no browser is
        // registered, both show the same toast instead.
        drawer(4);
        assertEquals("https://sample-studio.example/home", shadowOf(main).getNextStartedActivity().getDataString());
        drawer(5);
        assertEquals("http://appreviewdesk.com/app/android-Nature-Sleep-Sounds-Pro#seventh",
                shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main.getApplication()).checkActivities(true);
        drawer(4);
        assertEquals("Site not available right now!", ShadowToast.getTextOfLatestToast());
        // The toast record is reset so the next assertion cannot pass on the earlier toast.
        ShadowToast.reset();
        drawer(5);
        assertEquals("Site not available right now!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeButtonOpensAndClosesTheDrawer() {
        View drawer = main.findViewById(R.id.navList);
        // Home returns true and opens the drawer, and the title changes to Options. A second Home
        // closes the drawer after the looper runs, and the title goes back.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals("Options", toolbarText());
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals("Nature Sleep Sounds", toolbarText());
    }

    @Test
    public void favoritesListPresetsWithDeleteControlsAndMainMenuReturns() {
        // One preset makes the favorites list 3 rows: the preset, then the Spacer and Bwt rows,
        // which act as they do in the scene list.
        savePreset("Calm forest", "Forest", R.drawable.forest_main, R.color.forest);
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        drawer(1);
        assertEquals("Favorites", toolbarText());
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Calm forest", ((MyTextView) row.findViewById(R.id.name)).getText().toString());
        // Only favorites rows show the delete control; row 0 of the scene list checked below keeps
        // it gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        click(list, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        click(list, 2);
        assertEquals("market://details?id=com.normelin.apps.brainwavetherapy",
                shadowOf(main).getNextStartedActivity().getDataString());

        // The drawer is reopened first because choosing a row closes it.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        drawer(0);
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("Nature Sleep Sounds", toolbarText());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void favoritesWithoutPresetsShowNoItems() {
        // With no presets, the empty message is shown and the list is hidden.
        drawer(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noItems).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void twentySecondFavoriteOpensPlayerWithItsOwnValues() {
        // 22 presets put the last one at index 21. This checks that a favorite row past the 19
        // scene rows opens Player with its own stored values.
        for (int i = 1; i <= 21; i++) {
            savePreset("Preset " + i, "Swamp", R.drawable.swamp_main, R.color.swamp);
        }
        savePreset("Last", "Cave", R.drawable.cave_main, R.color.cave);
        drawer(1);
        click(list, 21);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Player.class.getName(), intent.getComponent().getClassName());
        assertEquals("Cave", intent.getStringExtra("from"));
        assertEquals("Last", intent.getStringExtra("name"));
        assertEquals(R.drawable.cave_main, intent.getIntExtra("back", 0));
        assertEquals(R.color.cave, intent.getIntExtra("icon", 0));
        assertTrue(intent.getBooleanExtra("fav", false));
        // order comes from the stored number column, 4 here, and fav is true for a preset.
        assertEquals(4, intent.getIntExtra("order", 0));
        assertEquals(70, intent.getIntExtra("player", 0));
        assertEquals(60, intent.getIntExtra("sfx4", 0));
        // sfxstat3 and sfxstat4 carry sfx3_status 1 and sfx4_status 0 as savePreset wrote them.
        assertEquals(1, intent.getIntExtra("sfxstat3", 0));
        assertEquals(0, intent.getIntExtra("sfxstat4", -1));
    }

    @Test
    public void deleteControlDeletesTheRowOrCancels() {
        savePreset("Calm forest", "Forest", R.drawable.forest_main, R.color.forest);
        savePreset("Deep cave", "Cave", R.drawable.cave_main, R.color.cave);
        drawer(1);
        // Rows are oldest first, so index 0 is Calm forest. Cancel leaves 2 presets plus Spacer
        // and Bwt, so the count stays 4.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertEquals(4, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        // Deleting refreshes the list to 3 rows, and Deep cave moves to index 0 and still opens
        // with its own scene and picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Deep cave", list.getAdapter().getItem(0));
        click(list, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Cave", intent.getStringExtra("from"));
        assertEquals(R.drawable.cave_main, intent.getIntExtra("back", 0));

        // Deleting the last preset switches to the empty message.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noItems).getVisibility());
    }

    @Test
    public void deleteFindingNoRowSaysSo() {
        // Id 99 matches no row, so the delete dialog reports failure instead of Deleted.
        MainActivity.showDeleteDialog(99);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
        assertEquals("Could not Delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesFavoritesForTheSceneListThenTheApp() {
        drawer(1);
        // From favorites, the first back press returns to the 21-row scene list; only the second
        // finishes the activity.
        main.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("Nature Sleep Sounds", toolbarText());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

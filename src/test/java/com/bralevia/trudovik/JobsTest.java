/*
 * Runs the app's user flows under Robolectric. Tests click buttons, rows and menu items, and
 * follow turns each intent the app started into a newly built activity, so every step carries the
 * extras the app really put in it. The main looper is idled after each start or click, so posted
 * work such as list refreshes and Glide results runs before the checks. flag reads the favourites
 * table back, so the tests check what was stored and not only what is shown. The counts and titles
 * asserted come from the bundled SQL script's data.
 */
package com.bralevia.trudovik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** One test a job of the app, each reached from its start, MainActivity, as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Glide is one for the whole run. A load that an earlier test left waiting for the main thread
     * would hold up the same load here, so each test gets a new Glide.
     */
    @Before
    public void newGlide() throws Exception {
        // tearDown is static, hence the invoke with null. getDeclaredMethod together with
        // setAccessible reaches it whatever its access modifier.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible. The idle
        // then runs what those steps posted.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity that the given one started last, with the intent it got. */
    static Activity follow(Activity from) throws Exception {
        // Idling first lets posted work finish before the started intent is read.
        shadowOf(getMainLooper()).idle();
        // The shadow hands over the most recent started intent and removes it. When no activity
        // was started it gives null, and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent is passed on unchanged, so the new activity reads exactly the extras the app
        // put in it.
        Class<?> target = Class.forName(intent.getComponent().getClassName());
        return start(target.asSubclass(Activity.class), intent);
    }

    static MainActivity home() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bralevia.trudovik");
        // The launch intent comes from the manifest's launcher entry, so this checks that a
        // launcher opens MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return start(MainActivity.class, launch);
    }

    /** Opens article i of a section from the home screen: its section button, then its row. */
    static Activity openFromHome(String section, int i) throws Exception {
        MainActivity home = home();
        // findViewWithTag compares tags with equals, so the section name finds the button whose
        // tag holds it, and clicking that button swaps the list to that section.
        home.getWindow().getDecorView().findViewWithTag(section).performClick();
        shadowOf(getMainLooper()).idle();
        // Index i is the i-th row by position, since the section query sorts on that column.
        shadowOf((ListView) home.findViewById(R.id.listViewMain)).performItemClick(i);
        return follow(home);
    }

    static String flag(String title) {
        // A separate helper opens the same file. The file already exists, so no script runs, and
        // the read sees what the activities wrote.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT isfavourites FROM favourites WHERE menutitle = ?", new String[]{title});
        // If no row has that title, moveToFirst returns false and getString throws, which fails
        // the test. A found value is "yes" for a favourite and "" after removal.
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        db.close();
        return value;
    }

    static int favouriteIcon(Activity reader) {
        BottomNavigationView bar = reader.findViewById(R.id.bottom_navigation);
        // The icon is identified by the drawable resource it was loaded from: ic_stat_name when
        // the article is a favourite, ic_stat_name_2 when it is not.
        return shadowOf(bar.getMenu().findItem(R.id.action_favourites).getIcon()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeScreenIsTheLauncherAndListsASection() {
        MainActivity home = home();
        ListView list = home.findViewById(R.id.listViewMain);
        assertEquals(3, list.getAdapter().getCount());
        // findViewById returns the first R.id.label in the view tree, which belongs to the list's
        // top row.
        assertEquals("Обязанности работодателя по охране труда", text(home, R.id.label));
    }

    @Test
    public void articleShowsTitleTextAndPictureAndUpFinishes() throws Exception {
        // This is not the PervayaPomosh section, so the tapped row opens TextScrollingActivity.
        Activity reader = openFromHome("PojarnayaBezopasnost", 1);
        assertEquals("Первичные средства пожаротушения", reader.getTitle().toString());
        assertTrue(text(reader, R.id.textViewNewMenu).startsWith("К первичным средствам"));
        ImageView picture = reader.findViewById(R.id.imageView);
        // Glide decodes big_image on its own threads and hands it to the main thread.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(picture.getDrawable() != null);
        shadowOf(reader).clickMenuItem(android.R.id.home);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void shareSendsTitleAndText() throws Exception {
        Activity reader = openFromHome("PromBezopasnost", 0);
        View text = reader.findViewById(R.id.textViewNewMenu);
        ((ViewGroup) text.getParent()).getChildAt(2).performClick();
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Expected body: a newline, the title, a blank line, then the article text as it is shown.
        assertEquals("\nОпасные производственные объекты\n\n" + text(reader, R.id.textViewNewMenu),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void articleFavouriteFlipsItsRow() throws Exception {
        Activity reader = openFromHome("OhranaTruda", 2);
        // The first click marks the article: the flag becomes yes, a toast names the article and
        // the filled icon appears. The second click clears the flag to an empty string and shows
        // the other icon.
        reader.findViewById(R.id.action_favourites).performClick();
        assertEquals("yes", flag("Средства индивидуальной защиты"));
        assertEquals("Запись Средства индивидуальной защиты добавлена в избранное", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_stat_name, favouriteIcon(reader));
        reader.findViewById(R.id.action_favourites).performClick();
        assertEquals("", flag("Средства индивидуальной защиты"));
        assertEquals(R.drawable.ic_stat_name_2, favouriteIcon(reader));
    }

    @Test
    public void firstAidPageShowsItsRawPageAndFlipsFavourite() throws Exception {
        Activity page = openFromHome("PervayaPomosh", 2);
        assertEquals("Термические ожоги", page.getTitle().toString());
        WebView webView = page.findViewById(R.id.webView);
        // The shadow records what loadDataWithBaseURL last received, so the page content can be
        // checked without rendering it.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("проточной прохладной водой"));
        page.findViewById(R.id.action_favourites).performClick();
        assertEquals("yes", flag("Термические ожоги"));
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void searchListsFiltersAndOpensTheRightReader() throws Exception {
        MainActivity home = home();
        // search_button is the SearchView's icon. MainActivity's listener on it starts
        // SearchActivity instead of expanding the field.
        home.findViewById(R.id.search_button).performClick();
        Activity search = follow(home);
        ListView list = search.findViewById(R.id.listViewSearch);
        assertEquals(13, list.getAdapter().getCount());

        TextView query = search.findViewById(R.id.search_src_text);
        // The unfiltered cursor is kept to show that filtering swaps in a new cursor and closes
        // the old one.
        Cursor all = ((CursorAdapter) list.getAdapter()).getCursor();
        query.setText("ожог");
        // The count is right straight after setText, with no idling, so filtering runs on each
        // text change.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(all.isClosed());
        shadowOf(getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        Activity page = follow(search);
        // The one match for ожог is a first-aid page, so it opens the image reader.
        assertEquals(ImageScrollingActivity.class, page.getClass());
        WebView webView = page.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Термические ожоги"));

        // The same search screen is reused: the list is filtered again, and row 0 now opens a text
        // article.
        query.setText("эвакуац");
        shadowOf(getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        Activity reader = follow(search);
        assertEquals("Эвакуация людей при пожаре", reader.getTitle().toString());

        query.setText("такого нет");
        assertEquals(0, list.getAdapter().getCount());
        // The SearchView's close button clears the query, and all 13 rows come back.
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals(13, list.getAdapter().getCount());
    }

    @Test
    public void favouritesListOpensAndDeletes() throws Exception {
        // Two articles from two sections are marked through their readers, so both readers must
        // write the same favourites column.
        openFromHome("OhranaTruda", 0).findViewById(R.id.action_favourites).performClick();
        openFromHome("PervayaPomosh", 3).findViewById(R.id.action_favourites).performClick();
        // A stored title may hold a line break, which the list leaves out.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Every " по" in every title becomes a line break followed by "по". So "Первая помощь при
        // поражении электрическим током" turns into three lines: "Первая", "помощь при" and
        // "поражении электрическим током". That is the form flag looks up at the end.
        db.execSQL("UPDATE favourites SET menutitle = REPLACE(menutitle, ?, ?)", new Object[]{" по", "\nпо"});
        db.close();
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_favourites);
        Activity favourites = follow(home);
        ListView list = favourites.findViewById(R.id.favourites_list_view);
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 is the first-aid page marked second, and its reader already shows it as a
        // favourite. Row 0 opens the other article, whose title is asserted without the stored
        // break.
        shadowOf(list).performItemClick(1);
        Activity page = follow(favourites);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("Обесточьте"));
        assertEquals(R.drawable.ic_stat_name, favouriteIcon(page));
        shadowOf(list).performItemClick(0);
        Activity reader = follow(favourites);
        assertEquals("Обязанности работодателя по охране труда", reader.getTitle().toString());

        // The row's delete icon asks before deleting. The negative button keeps both rows, while
        // the positive one removes the row and clears its flag, and the other row's flag stays
        // yes.
        list.getChildAt(0).findViewById(R.id.imageItemFavorites).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.imageItemFavorites).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", flag("Обязанности работодателя\nпо охране труда"));
        assertEquals("yes", flag("Первая\nпомощь при\nпоражении электрическим током"));
    }

    @Test
    public void telephonyShowsNumbersAndItsSearchIconOpensSearch() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.buttonTelephony).performClick();
        Activity telephony = follow(home);
        assertEquals(Telephony.class, telephony.getClass());
        ViewGroup content = telephony.findViewById(android.R.id.content);
        // The number 112 must appear in the first text of the screen's first child.
        assertTrue(((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString().contains("112"));
        telephony.findViewById(R.id.search_button).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(telephony).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensFavouritesInfoAndPrivacyPolicyWithLinks() throws Exception {
        // Telephony is started directly, with no intent, to check that its menu behaves like the
        // home screen's.
        Activity telephony = start(Telephony.class, null);
        shadowOf(telephony).clickMenuItem(R.id.action_favourites);
        assertEquals(Favourites.class.getName(),
                shadowOf(telephony).getNextStartedActivity().getComponent().getClassName());

        shadowOf(telephony).clickMenuItem(R.id.action_info);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(telephony.getString(R.string.program_info),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());

        shadowOf(telephony).clickMenuItem(R.id.action_privacypolicy);
        TextView policy = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class).length);
    }

    @Test
    public void backFromSearchTelephonyAndFavouritesGoesHome() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(
                SearchActivity.class, Telephony.class, Favourites.class)) {
            Activity activity = start(screen, null);
            activity.onBackPressed();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            // Back from each of the three screens restarts MainActivity with
            // FLAG_ACTIVITY_CLEAR_TOP, checked here as a set bit in the flags.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    // Rules the readers rest on.

    @Test
    public void searchThatMatchesNoTitleClosesTheReader() {
        // With NAME_MENU set to Search, the text reader looks up STR_TO_SEARCH among the titles.
        // With no match it finishes during start.
        Intent text = new Intent().putExtra("NAME_MENU", "Search").putExtra("STR_TO_SEARCH", "такого нет");
        assertTrue(start(TextScrollingActivity.class, text).isFinishing());
        // The image reader gets the same search extras plus its own title and defStrID, and
        // finishes the same way.
        Intent page = new Intent(text).putExtra("ITEM_TITLE", "такого нет").putExtra("defStrID", "-100");
        assertTrue(start(ImageScrollingActivity.class, page).isFinishing());
    }

    @Test
    public void emptyFirstAidTitleFallsBackToGeneralPartWithItsStoredFlag() throws Exception {
        openFromHome("PervayaPomosh", 0).findViewById(R.id.action_favourites).performClick();
        // An empty title with defStrID 1 must still open the general part and show the favourite
        // flag stored through the home screen just before.
        Intent intent = new Intent().putExtra("ITEM_TITLE", "").putExtra("defStrID", "1");
        Activity page = start(ImageScrollingActivity.class, intent);
        assertEquals("Общая часть", page.getTitle().toString());
        assertEquals(R.drawable.ic_stat_name, favouriteIcon(page));
    }
}

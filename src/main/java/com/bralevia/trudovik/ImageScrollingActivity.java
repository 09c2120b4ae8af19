/*
 * Shows one page as HTML in a WebView. The page text comes from a raw resource named "pmp" plus an
 * id, where the id is the defStrID extra or, when that is "-100", the menutext of the first
 * pervayapomoch row matching STR_TO_SEARCH. On start, the flag of the ITEM_TITLE row is read from
 * the favourites table and sets the bottom bar's favourites icon. Tapping that item flips the
 * flag, writes it back and swaps the icon. isFavourites is the in-memory copy that
 * getIsFavouritesData, addInFavourites and setImageFavourites share. The app bar opens search, the
 * favourites list, and two information dialogs.
 */
package com.bralevia.trudovik;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImageScrollingActivity extends AppCompatActivity {

    Intent intent;

    SQLiteDatabase databaseFavourites;
    DatabaseHelper myDbHelperFavourites;
    Cursor catCursorFavourites;

    String pageId;
    String itemTitle;
    /**
     * Starts empty, meaning not a favourite, and holds "yes" for a favourite. It can become null
     * if the stored column is NULL.
     */
    String isFavourites = "";

    Cursor catCursor;
    /**
     * Name of the raw resource to show. It stays null when the search path finds no row.
     */
    String itemname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scrolling);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        pageId = bundle.getString("defStrID");
        itemTitle = bundle.getString("ITEM_TITLE");

        // An empty title is replaced before it is used both as the screen title and as the key
        // into the favourites table.
        if (itemTitle.isEmpty())
            itemTitle = "Общая часть";

        this.setTitle(itemTitle);
        // The flag must be read before the icon is set, because setImageFavourites only sees the
        // value that getIsFavouritesData leaves in isFavourites.
        getIsFavouritesData(itemTitle);
        setImageFavourites(isFavourites);

        // "-100" marks a request that arrived from search. The page id is then looked up by title
        // rather than taken from the extra.
        if (pageId.equals("-100")) {

            String stringToSearch = intent.getStringExtra("STR_TO_SEARCH");

            // ----------------------------------------------------------------------------------------------------
            // ↓ Работаем с базой данных
            // ----------------------------------------------------------------------------------------------------
            DatabaseHelper myDbHelper;
            SQLiteDatabase database;
            myDbHelper = new DatabaseHelper(this);
            myDbHelper.openDataBase();
            database = myDbHelper.getReadableDatabase();

            // The search string, upper-cased and with no wildcards added, is the LIKE pattern.
            // Only titles equal to it ignoring case match, unless the string contains % or _.
            catCursor = database.rawQuery("SELECT * FROM pervayapomoch " + "WHERE UPPER(menutitle) LIKE ?", new String[]{stringToSearch.toUpperCase()});
            catCursor.moveToFirst();
            if (catCursor.moveToFirst()) {
                int columnIndex = catCursor.getColumnIndex("menutext");
                String nameItem = catCursor.getString(columnIndex);
                // For example, a menutext of "12" selects the raw resource pmp12.
                itemname = "pmp" + nameItem;
            } else
                Log.d("mLog", "База данных не найдена");
            catCursor.close();

            database.close();
            myDbHelper.close();
            // With no matching row there is no page to show, so the screen closes.
            if (itemname == null) {
                finish();
                return;
            }

        } else {
            // For example, a defStrID of "7" selects the raw resource pmp7.
            itemname = "pmp" + pageId;
        }

        // The name is resolved to an id within this package. getIdentifier returns 0 when no raw
        // resource has that name.
        String inString = readRawTextFile(getBaseContext(), getResources().getIdentifier(itemname, "raw", "com.bralevia.trudovik"));
        WebView webView = findViewById(R.id.webView);
        webView.loadDataWithBaseURL("x-data://base", "<html><body>" + inString + "</body></html>", "text/html", "utf-8", null);
        // With a WebViewClient set, taps on links load inside this WebView instead of being passed
        // to another app.
        webView.setWebViewClient(new WebViewClient());

// ----------------------------------------------------------------------------------------------------
// ↓ Работаем с нижним меню квадратными картинками
// ----------------------------------------------------------------------------------------------------

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        // The first child of the bottom navigation holds the item views whose icons are resized
        // below.
        @SuppressLint("RestrictedApi") BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);

        for (int i = 0; i < menuView.getChildCount(); i++) {
            final View iconView = menuView.getChildAt(i).findViewById(R.id.icon);
            final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();

            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // set your height here
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
            // set your width here
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
            iconView.setLayoutParams(layoutParams);
        }

        navigation.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @SuppressLint("NonConstantResourceId")
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        if (item.getItemId() == R.id.action_favourites) {
                            // The bottom item acts as a toggle for the current title, not as
                            // navigation.
                            addInFavourites(itemTitle);
                        }
                        // Returning false leaves the item unselected, so the bar shows no
                        // selection after the toggle.
                        return false;
                    }
                });

    }

// ----------------------------------------------------------------------------------------------------
// ↓ Блок кода получает текстовый файл из Raw
// ----------------------------------------------------------------------------------------------------

    public static String readRawTextFile(Context ctx, int resId) {
        // Each line gets a trailing '\n', so a non-empty file always ends with one. Returns null
        // if reading fails. The reader uses the platform default charset and is closed, with the
        // stream, when reading ends.
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try (buffreader) {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException ignored) {
            return null;
        }
        return text.toString();
    }

// ----------------------------------------------------------------------------------------------------
// ↓ Работаем с панелью AppBar
// ----------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView =
                (SearchView) searchItem.getActionView();

        // The listener set on the SearchView's own button opens SearchActivity when it is tapped,
        // rather than expanding a field inline.
        View searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                intent = new Intent(ImageScrollingActivity.this, SearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // close this activity and return to preview activity (if there is any)
                this.finish();
                return true;
            case R.id.action_favourites:
                // The app-bar item with this id opens the Favourites list. The bottom-bar item
                // with the same id toggles the flag instead.
                intent = new Intent(this, Favourites.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.action_info:
                onRightMenuPressedProgramInfo();
                return true;
            case R.id.action_privacypolicy:
                onRightMenuPressedPrivacyPolicy();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

// ----------------------------------------------------------------------------------------------------
// ↓ Работаем с всплывающим окном
// ----------------------------------------------------------------------------------------------------

    public void onRightMenuPressedPrivacyPolicy() {
        @SuppressLint("StringFormatInvalid") AlertDialog alertDialog = new AlertDialog.Builder(ImageScrollingActivity.this)
                .setTitle(getString(R.string.action_privacy_policy)) //заголовок для диалога
                .setMessage(R.string.action_privacy_policy_info) //сообщение для диалога
                .setPositiveButton(R.string.program_button, null) //кнопка для диалога
                .create();

        // The message view is looked up only after show(), when it exists. LinkMovementMethod then
        // makes the links in the policy text tappable.
        alertDialog.show();
        TextView alertTextView = alertDialog.findViewById(android.R.id.message);
        alertTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @SuppressLint("StringFormatInvalid")
    public void onRightMenuPressedProgramInfo() {
        new AlertDialog.Builder(ImageScrollingActivity.this)
                .setIcon(R.drawable.ic_launcher)//иконка для AlertDialog
                .setTitle(getString(R.string.action_program_info)) //заголовок для  AlertDialog
                .setMessage(getString(R.string.program_info)) //сообщение для  AlertDialog
                .setPositiveButton(getString(R.string.program_button), null) //кнопка для  AlertDialog
                .show();
    }

// ----------------------------------------------------------------------------------------------------
// ↓ Работаем с базой данных
// ----------------------------------------------------------------------------------------------------

    @SuppressLint("LongLogTag")
    void getIsFavouritesData(String title) {
        DatabaseHelper myDbHelper = new DatabaseHelper(this);
        myDbHelper.openDataBase();
        SQLiteDatabase database = myDbHelper.getReadableDatabase();

        // When several rows match, only the first row's flag is read. Titles compare without their
        // newlines, which the Favourites list strips from the title it passes.
        Cursor cursor = database.rawQuery("SELECT * FROM favourites " + "WHERE UPPER(REPLACE(menutitle, char(10), '')) LIKE REPLACE(?, char(10), '')", new String[]{title.toUpperCase()});
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            // Only the first matching row's value is kept. A NULL column yields null here.
            isFavourites = cursor.getString(cursor.getColumnIndex("isfavourites"));
        } else
            Log.d("mLog", "База данных не найдена");
        cursor.close();

        database.close();
        myDbHelper.close();
    }

    @SuppressLint("LongLogTag")
    public void addInFavourites(String title) {
        ContentValues cv = new ContentValues();

        // Anything other than exactly "yes", including null or empty, counts as not a favourite,
        // so the toggle sets it to "yes".
        if (isFavourites != null && isFavourites.equals("yes")) {
            // The flag is cleared to an empty string rather than null, which the Favourites query
            // also treats as not a favourite.
            isFavourites = "";
            Toast.makeText(this, "Запись " + title + " удалена из избранного", Toast.LENGTH_SHORT).show();
        } else {
            isFavourites = "yes";
            Toast.makeText(this, "Запись " + title + " добавлена в избранное", Toast.LENGTH_SHORT).show();
        }

        myDbHelperFavourites = new DatabaseHelper(this);
        myDbHelperFavourites.openDataBase();
        databaseFavourites = myDbHelperFavourites.getWritableDatabase();

        catCursorFavourites = databaseFavourites.rawQuery("SELECT * FROM favourites " +
                "WHERE UPPER(REPLACE(menutitle, char(10), '')) LIKE REPLACE(?, char(10), '')", new String[]{title.toUpperCase()});

        catCursorFavourites.moveToFirst();
        // When no row matches, nothing is written, but the in-memory flag and the icon still
        // change.
        if (catCursorFavourites.moveToFirst()) {
            cv.put("isfavourites", isFavourites);
            // Every row matching the condition receives the new flag.
            databaseFavourites.update("favourites", cv, "UPPER(REPLACE(menutitle, char(10), '')) LIKE REPLACE(?, char(10), '')", new String[]{title.toUpperCase()});

        } else
            Log.d("mLog", "База данных не найдена");
        catCursorFavourites.close();

        databaseFavourites.close();
        myDbHelperFavourites.close();
        // The icon is refreshed from the flag just toggled, not from the database.
        setImageFavourites(isFavourites);
    }

    /**
     * "ic_stat_name" is shown for a favourite and "ic_stat_name_2" otherwise. Both are looked up
     * by name in this app's drawables.
     */
    public void setImageFavourites(String isFavouritesSet) {
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        int resId;
        if (isFavouritesSet != null && isFavouritesSet.equals("yes")) {
            resId = getResources().getIdentifier("ic_stat_name", "drawable", getPackageName());
        } else {
            resId = getResources().getIdentifier("ic_stat_name_2", "drawable", getPackageName());
        }
        MenuItem menuItem = navigation.getMenu().findItem(R.id.action_favourites);
        menuItem.setIcon(resId);
    }

}

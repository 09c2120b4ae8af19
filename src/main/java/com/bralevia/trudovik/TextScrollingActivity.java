/*
 * Shows one text entry read from a local SQLite database and lets the user mark it as a favourite
 * or share it. onCreate picks the row from the table and id passed in the launching intent, or
 * from a title search across four tables, then closes the screen if no row comes back.
 * getIsFavouritesData reads the stored favourites flag for the title before setImageFavourites
 * chooses the bottom-bar icon. Tapping the favourites item runs addInFavourites, which flips the
 * flag, writes it back and redraws the icon.
 */
package com.bralevia.trudovik;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

public class TextScrollingActivity extends AppCompatActivity {

    DatabaseHelper myDbHelper;
    SQLiteDatabase database;
    Cursor catCursor;
    /**
     * Holds "yes" when the entry is a favourite; any other value, including null read from the
     * column, counts as not a favourite.
     */
    String isFavourites="";
    String newTitle;
    String newText;
    /**
     * These query fragments are filled in only by the search branch of onCreate.
     */
    String searchTable_ohranatryda = "";
    String searchTable_pojarnayabezopasnost = "";
    String searchTable_prombezopasnost = "";
    String searchTable_pervayapomoch = "";
    /**
     * A separate helper, database and cursor are opened and closed inside each addInFavourites
     * call.
     */
    Cursor catCursorFavourites;
SQLiteDatabase databaseFavourites;
DatabaseHelper myDbHelperFavourites;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an INDEX_MENU extra the row with _ID 1 is loaded.
        int indexMenu = intent.getIntExtra("INDEX_MENU", 1);
        String nameMenu = intent.getStringExtra("NAME_MENU");
        // An empty NAME_MENU falls back to the OhranaTruda table.
        if (nameMenu.isEmpty()){
            nameMenu = "OhranaTruda";
        }

        myDbHelper = new DatabaseHelper(this);
        myDbHelper.openDataBase();

        database = myDbHelper.getReadableDatabase();

        // The menu name picks the table; indexMenu is the _ID to load from it.
        if (nameMenu.equals("OhranaTruda")) {
            catCursor = database.rawQuery("SELECT * FROM ohranatryda WHERE _ID="+indexMenu, null);}
        if (nameMenu.equals("PojarnayaBezopasnost")){catCursor = database.rawQuery("SELECT * FROM pojarnayabezopasnost WHERE _ID="+indexMenu, null);}
        if (nameMenu.equals("PromBezopasnost")){catCursor = database.rawQuery("SELECT * FROM prombezopasnost WHERE _ID="+indexMenu, null);}
        if (nameMenu.equals("Search")){String strToSearch = intent.getStringExtra("STR_TO_SEARCH");
            // Upper-casing both the pattern and the column makes the match ignore case, so "fire"
            // becomes "%FIRE%" and matches any title containing it.
            String searchPattern = "%"+strToSearch.toUpperCase()+"%";
            searchTable_ohranatryda = "SELECT * FROM ohranatryda WHERE UPPER(menutitle) LIKE ?";
            searchTable_pojarnayabezopasnost = " UNION ALL SELECT * FROM pojarnayabezopasnost WHERE UPPER(menutitle) LIKE ?";
            searchTable_prombezopasnost = " UNION ALL SELECT * FROM prombezopasnost WHERE UPPER(menutitle) LIKE ?";
            searchTable_pervayapomoch = " UNION ALL SELECT * FROM pervayapomoch WHERE UPPER(menutitle) LIKE ?";

            // UNION ALL joins the four SELECT * results, so the tables must have the same number
            // of columns; each of the four placeholders takes the same pattern, and rows come back
            // in table order.
            String sqlSearchQuery = searchTable_ohranatryda+searchTable_pojarnayabezopasnost+searchTable_prombezopasnost+searchTable_pervayapomoch;
            catCursor = database.rawQuery(sqlSearchQuery, new String[]{searchPattern, searchPattern, searchPattern, searchPattern});
        }

        catCursor.moveToFirst();
            // Only the first row is read, even when a search matches several. With no row there
            // is nothing to show, so the screen closes.
            if (catCursor.moveToFirst()) {
                //читаем заголовок и текст текущей строки
                int nameColGetTitle = catCursor.getColumnIndex("menutitle");
                int nameColGetText = catCursor.getColumnIndex("menutext");
                newTitle = catCursor.getString(nameColGetTitle);

                newText = catCursor.getString(nameColGetText);
                // Title and text stay in fields after the cursor closes, because sharing and
                // favourites use them later.
                catCursor.close();

            } else {
                Log.d("mLog", "База данных не найдена");
                catCursor.close();
                finish();
                return;
            }


        // The layout is set only after a row was found, since the empty case has already returned.
        setContentView(R.layout.activity_text_scrolling);

        this.setTitle(newTitle);
        // Runs before setImageFavourites below, so the first icon shown matches the stored flag.
        getIsFavouritesData(newTitle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which closes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setImageFavourites(isFavourites);

        ImageView imageView = findViewById(R.id.imageView);
        // The drawable is looked up by its name, and Glide loads that resource id into the header
        // image.
        Integer resID = getResources().getIdentifier("big_image", "drawable", this.getPackageName());
        Glide.with(this).load(resID).into(imageView);

        TextView textViewNewMenu = findViewById(R.id.textViewNewMenu);
        textViewNewMenu.setText(newText);

        final BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The BottomNavigationView's first child holds one view per menu item, and each has an
        // icon view to resize.
        final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        // иконки нижнего меню 32dp x 32dp
        for (int i = 0; i < menuView.getChildCount(); i++) {
            final View iconView = menuView.getChildAt(i).findViewById(com.bralevia.trudovik.R.id.icon);

            final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // 32dp is converted to pixels for this screen's density; at density 2.0 that gives 64
            // px per side.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
            iconView.setLayoutParams(layoutParams);
        }




        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.action_favourites) {
                    addInFavourites();

                }



                // Returning false leaves the item unselected, so favourites behaves like a button
                // rather than a tab.
                return false;
            }

        });


    }

    public void onClick(View view) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared body is a newline, the title, a blank line, then the full text; the title
        // also goes in as the subject.
        String shareText = "\n"+newTitle+"\n\n"+newText;
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, newTitle);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "Поделиться"));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id ==android.R.id.home) {
            finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
        myDbHelper.close();
    }

    /**
     * The flag is flipped and the toast shown before the database write, so both happen even if no
     * favourites row matches.
     */
    public void addInFavourites(){
        ContentValues values = new ContentValues();
        if (isFavourites != null && isFavourites.equals("yes")) {
            isFavourites = "";
            Toast.makeText(this, "Запись "+newTitle+" удалена из избранного", Toast.LENGTH_SHORT).show();
        } else {
            isFavourites = "yes";
            Toast.makeText(this, "Запись "+newTitle+" добавлена в избранное", Toast.LENGTH_SHORT).show();
        }


        myDbHelperFavourites = new DatabaseHelper(this);
        myDbHelperFavourites.openDataBase();

        databaseFavourites = myDbHelperFavourites.getWritableDatabase();

        // The upper-cased title is the LIKE pattern with no wildcards added, so it matches a
        // stored title that differs only in case.
        catCursorFavourites = databaseFavourites.rawQuery("SELECT * FROM favourites WHERE UPPER(menutitle) LIKE ?", new String[]{newTitle.toUpperCase()});
        catCursorFavourites.moveToFirst();
        // Only an existing favourites row is updated; none is inserted, so for a title missing
        // from that table the change lasts only while this screen is open.
        if (catCursorFavourites.moveToFirst()) {
            values.put("isfavourites", isFavourites);
            databaseFavourites.update("favourites", values, "UPPER(menutitle) LIKE ?", new String[]{newTitle.toUpperCase()});
        } else {
            Log.d("mLog", "База данных не найдена");
        }
        catCursorFavourites.close();
        databaseFavourites.close();
        myDbHelperFavourites.close();
        // The icon is redrawn from the new in-memory flag, whether or not a row was written.
        setImageFavourites(isFavourites);
    }

    /**
     * "yes" shows ic_stat_name; anything else, null included, shows ic_stat_name_2.
     */
    public void setImageFavourites(String isFavouritesSet){
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        MenuItem actionFavourites = bottomNavigationView.getMenu().findItem(R.id.action_favourites);
        if (isFavouritesSet != null && isFavouritesSet.equals("yes")) {
            final Integer resID = getResources().getIdentifier("ic_stat_name", "drawable", this.getPackageName());
            actionFavourites.setIcon(resID);
        } else {
            final Integer resID = getResources().getIdentifier("ic_stat_name_2", "drawable", this.getPackageName());
            actionFavourites.setIcon(resID);
        }
    }

    /**
     * Copies isfavourites from the first matching favourites row; with no match, isFavourites
     * keeps its current value, which is "" on first load.
     */
    void getIsFavouritesData(String title) {
        DatabaseHelper myDbHelper1 = new DatabaseHelper(this);
        myDbHelper1.openDataBase();


        SQLiteDatabase database1 = myDbHelper1.getWritableDatabase();


        Cursor catCursor1 = database1.rawQuery("SELECT * FROM favourites WHERE UPPER(menutitle) LIKE ?", new String[]{title.toUpperCase()});
        catCursor1.moveToFirst();
        if (catCursor1.moveToFirst()) {
            int nameColGetIsFavourites = catCursor1.getColumnIndex("isfavourites");
            isFavourites = catCursor1.getString(nameColGetIsFavourites);
        } else {
            Log.d("mLog", "База данных не найдена");
        }
        catCursor1.close();


        database1.close();
        myDbHelper1.close();
    }

}

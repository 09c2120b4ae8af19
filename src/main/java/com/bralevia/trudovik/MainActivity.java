/*
 * Lists one section's rows of the favourites table through a single database handle opened in
 * onCreate, and swaps the list's cursor when a section button is tapped. A tapped row's name_menu
 * picks its reader: the PervayaPomosh section goes to ImageScrollingActivity, any other section to
 * TextScrollingActivity. The options menu and the search icon lead to Favourites, SearchActivity
 * and two dialogs. onDestroy closes the cursor, then the database, then the helper.
 */
package com.bralevia.trudovik;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Home screen and launcher: the articles of one section, chosen by its button, and the way to the
 * emergency phones. A tapped article opens in its reader the way Favourites opens it, by the
 * name_menu and position of its favourites row.
 */
public class MainActivity extends AppCompatActivity {
    Intent intent;
    DatabaseHelper myDbHelper;
    SQLiteDatabase database;
    ClientCursorAdapter adapter;

    /**
     * Paired by index: the menutitle column of each row is shown in the row layout's R.id.label
     * view.
     */
    String[] columns = new String[]{"menutitle"};
    int[] to = new int[]{R.id.label};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myDbHelper = new DatabaseHelper(this);
        myDbHelper.openDataBase();
        // openDataBase has already built the file if it was needed, so this returns the helper's
        // open database, which every query on this screen shares.
        database = myDbHelper.getReadableDatabase();

        ListView list = findViewById(R.id.listViewMain);
        // The screen starts on the OhranaTruda section, before any button is tapped.
        adapter = new ClientCursorAdapter(this, R.layout.rowlayout, getSection("OhranaTruda"), columns, to);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A CursorAdapter's item is its cursor moved to that row, so the reads below see
                // the tapped row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                String nameMenu = cursor.getString(cursor.getColumnIndex("name_menu"));
                int positionMenu = cursor.getInt(cursor.getColumnIndex("position"));

                // name_menu cannot be null here, since the query matched it against a given name.
                if (nameMenu.equals("PervayaPomosh")) {
                    intent = new Intent(MainActivity.this, ImageScrollingActivity.class);
                    intent.putExtra("ITEM_TITLE", cursor.getString(cursor.getColumnIndex("menutitle")));
                    // The image reader gets the position as a string and also the title, while the
                    // text reader gets the int position and the section name.
                    intent.putExtra("defStrID", Integer.toString(positionMenu));
                } else {
                    intent = new Intent(MainActivity.this, TextScrollingActivity.class);
                    intent.putExtra("INDEX_MENU", positionMenu);
                    intent.putExtra("NAME_MENU", nameMenu);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * SELECT * keeps every column, which the click handler needs for name_menu and position.
     * Sorting by position makes list index 0 the row with the lowest position.
     */
    Cursor getSection(String nameMenu) {
        return database.rawQuery("SELECT * FROM favourites WHERE name_menu = ? ORDER BY position",
                new String[]{nameMenu});
    }

    /** The section buttons carry their name_menu as android:tag. */
    public void onSectionClick(View view) {
        // changeCursor closes the cursor it replaces. The tag must be a String, or the cast
        // throws.
        adapter.changeCursor(getSection((String) view.getTag()));
    }

    public void onTelephonyClick(View view) {
        startActivity(new Intent(this, Telephony.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest cursor is still open, since changeCursor closed the earlier ones. It is
        // closed before the database it reads from.
        adapter.getCursor().close();
        database.close();
        myDbHelper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // The search icon opens SearchActivity instead of an inline search field.
        searchView.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favourites:
                startActivity(new Intent(this, Favourites.class));
                return true;
            case R.id.action_info:
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(getString(R.string.action_program_info))
                        .setMessage(getString(R.string.program_info))
                        .setPositiveButton(getString(R.string.program_button), null)
                        .show();
                return true;
            case R.id.action_privacypolicy:
                AlertDialog alert = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.action_privacy_policy))
                        .setMessage(R.string.action_privacy_policy_info)
                        .setPositiveButton(R.string.program_button, null)
                        .show();
                // The message view exists only after show(); its links become clickable.
                TextView textView = alert.findViewById(android.R.id.message);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

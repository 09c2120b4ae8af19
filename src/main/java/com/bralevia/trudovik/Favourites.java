/*
 * Lists the items whose isfavourites column contains "yes" in any case, and opens the chosen one.
 * onCreate first fills valuesListView and two maps keyed by the newline-stripped title, then gives
 * the list to FavoritesArrayAdapter, which may delete from it. A tapped row's name_menu decides
 * the target. Names containing "PervayaPomosh" open ImageScrollingActivity with the title and the
 * position as a string. Other names open TextScrollingActivity with the position and name. Every
 * navigation goes through startMyActivity, which starts the target only after an interstitial ad
 * fails to load or is closed.
 */
package com.bralevia.trudovik;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Favourites extends AppCompatActivity {

    Intent intent;

    DatabaseHelper myDbHelper;
    SQLiteDatabase database;
    Cursor catCursor;
    /**
     * Titles in display order. The adapter holds this same list and removes entries from it when
     * favourites are deleted.
     */
    ArrayList<String> valuesListView = new ArrayList<>();
    /**
     * Keyed by stripped title, so when two rows share a title, the later row's name and position
     * overwrite the earlier ones.
     */
    Map<String, String> valuesNameItemMenu = new HashMap<>();
    Map<String, Integer> valuesPositionItemMenu = new HashMap<>();

    FavoritesArrayAdapter adapter;

    String menuTitle;
    String nameItemMenu;
    int positionItemMenu;

    private InterstitialAd mInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //этот код не даёт экрану гаснуть
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before the adapter is created, so the list already holds every favourite when it is
        // attached and no change notification is needed.
        getIsFavouritesData();

        final ListView listView = findViewById(R.id.favourites_list_view);

        adapter  = new FavoritesArrayAdapter(this, valuesListView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // The id equals the position because the adapter's getItemId returns the position.
                String indexTitleValueAtPositionId = valuesListView.get((int) id);
                // The name and position are looked up by the clicked row's title, so deletions
                // that shift positions do not affect the lookup.
                String indexNameValueAtPositionItemMenu = valuesNameItemMenu.get(adapter.getItem(position));
                int indexPositionValueAtPositionItemMenu = valuesPositionItemMenu.get(adapter.getItem(position));

                // This is a substring test on name_menu, not an equality test.
                if(indexNameValueAtPositionItemMenu.contains("PervayaPomosh")){
                    String stringToPositionIndex = Integer.toString(indexPositionValueAtPositionItemMenu);
                    Intent intent = new Intent();
                    intent.setClass(Favourites.this, ImageScrollingActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("ITEM_TITLE", indexTitleValueAtPositionId);
                    // The position travels as a string under defStrID. ImageScrollingActivity
                    // prefixes it with "pmp" to name the raw page, so position 7 becomes pmp7.
                    bundle.putString("defStrID", stringToPositionIndex);
                    intent.putExtras(bundle);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startMyActivity(intent);
                } else {
                    // This assigns to the intent field, while the other branch uses a local
                    // variable.
                    intent = new Intent(Favourites.this, TextScrollingActivity.class);
                    intent.putExtra("INDEX_MENU", indexPositionValueAtPositionItemMenu);
                    intent.putExtra("NAME_MENU", indexNameValueAtPositionItemMenu);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startMyActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always starts MainActivity with CLEAR_TOP. It never calls the superclass method, so
     * this screen is not simply finished.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

// ----------------------------------------------------------------------------------------------------
// ↓ Работа с базой данных
// ----------------------------------------------------------------------------------------------------

    @SuppressLint("LongLogTag")
    void getIsFavouritesData() {
        myDbHelper = new DatabaseHelper(this);
        myDbHelper.openDataBase();
        database = myDbHelper.getWritableDatabase();

        // UPPER plus '%YES%' matches any flag that contains yes in any case. A flag cleared to an
        // empty string does not match.
        catCursor = database.rawQuery("SELECT * FROM favourites WHERE UPPER(isfavourites) LIKE '%YES%'", null);
        catCursor.moveToFirst();
        // With no matching rows the loop is skipped and the list stays empty.
        if (catCursor.moveToFirst()) {
            while (catCursor.isAfterLast() == false) {
                // Stored titles may contain newlines, which are stripped here. The other screens
                // strip newlines in the same way before they compare titles against the table.
                menuTitle = catCursor.getString(catCursor.getColumnIndex("menutitle")).replaceAll("\n", "");
                valuesListView.add(menuTitle);
                nameItemMenu = catCursor.getString(catCursor.getColumnIndex("name_menu")).replaceAll("\n", "");
                valuesNameItemMenu.put(menuTitle, nameItemMenu);
                positionItemMenu = catCursor.getInt(catCursor.getColumnIndex("position"));
                valuesPositionItemMenu.put(menuTitle, positionItemMenu);

                catCursor.moveToNext();
            }
        } else
            Log.d("mLog", "База данных не найдена");
        catCursor.close();

        database.close();
        myDbHelper.close();
    }

// ----------------------------------------------------------------------------------------------------
// ↓ Показ рекламы перед запуском новой активити
// ----------------------------------------------------------------------------------------------------

    public void startMyActivity(final Intent newIntent) {
        if (newIntent != null) {
            // A new interstitial is created and loaded on every call, so each navigation requests
            // its own ad.
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(getString(R.string.BLOCK_ID));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);

            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it loads. The target activity is started later,
                    // from onAdClosed.
                    if (mInterstitial.isLoaded()) {
                        mInterstitial.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // When loading fails, the target starts immediately, so navigation does not
                    // depend on an ad.
                    startActivity(newIntent);
                }

                @Override
                public void onAdClosed() {
                    startActivity(newIntent);
                }
            });
        }
    }

}

/*
 * Lists menu titles from four database tables and filters them as the user types into the
 * action-bar search field. onCreate opens the database through DatabaseHelper and fills the list
 * with every row. Each query change closes the current cursor, runs a parameterised LIKE query
 * across the same four tables and swaps in a new adapter. A tapped row's title picks the target
 * screen, and startMyActivity loads an interstitial ad and starts that screen only after the ad
 * closes or fails to load. The cursor, database and helper are shared fields released in
 * onDestroy.
 */
package com.bralevia.trudovik;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SearchActivity extends AppCompatActivity {
    /**
     * Static, so the last query text is shared by every instance of this activity in the process;
     * the close button resets it to null.
     */
    static String searchQuery;
    SQLiteDatabase database;
    Cursor mainCursor;
    DatabaseHelper myDbHelper;
    /**
     * SQL fragments joined in declaration order: only the first starts with SELECT and each later
     * one begins with UNION ALL, and the trailing spaces keep the pieces apart when concatenated.
     */
    String searchTable_ohranatryda = "";
    String searchTable_pojarnayabezopasnost = "";
    String searchTable_prombezopasnost = "";
    String searchTable_pervayapomoch = "";

    /**
     * Adapter mapping: the menutitle column is shown in the R.id.label view of each row, and the
     * click handlers read that view back as the title.
     */
    String[] columns = new String[]{"menutitle"};
    int[] to = new int[]{R.id.label};
    Intent intent;

    /**
     * Titles opened in ImageScrollingActivity instead of TextScrollingActivity. Matching uses
     * String.contains on this newline-joined text, so any substring counts: "Утопление" matches,
     * and so does a title that equals only part of one line.
     */
    String imageScrollingTitles = "Общая часть\n"+
            "Универсальная схема оказания первой помощи на месте происшествия\n"+
            "Внезапная смерть\n" +
            "Состояние комы\n" +
            "Артериальное кровотечение\n" +
            "Ранение конечностей\n" +
            "Проникающие ранения груди и живота\n" +
            "Термические ожоги\n"+
            "Повреждения головы и шеи\n" +
            "Травмы глаз\n" +
            "Переломы костей конечностей\n" +
            "Первая помощь при поражении электрическим током\n"+
            "Падение с высоты\n"+
            "Автодорожное происшествие\n" +
            "Утопление\n" +
            "Переохлаждение и обморожение\n"+
            "Схема действий в случаях обморока\n"+
            "Схема действий в случаях длительного сдавливания конечностей\n"+
            "Схема действий в случаях укусов змей и ядовитых насекомых\n"+
            "Химические ожоги и отравления газами\n"+
            "Показания к проведению основных манипуляций\n"+
            "Признаки опасных повреждений и состояний\n"+
            "Аптечка для оказаний первой помощи";

    // Показываем рекламу в этой переменной
    private InterstitialAd mInterstitial;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        myDbHelper = new DatabaseHelper(this);
        myDbHelper.openDataBase();

        // This handle serves the initial query and every filtered query, and stays open until
        // onDestroy.
        database = myDbHelper.getReadableDatabase();

        searchTable_ohranatryda = "SELECT * FROM ohranatryda ";
        searchTable_pojarnayabezopasnost = "UNION ALL SELECT * FROM pojarnayabezopasnost ";
        searchTable_prombezopasnost = "UNION ALL SELECT * FROM prombezopasnost ";
        searchTable_pervayapomoch = "UNION ALL SELECT * FROM pervayapomoch";
        // With no filter, UNION ALL returns every row of all four tables in this order with
        // duplicates kept; SELECT * in a compound query requires the four tables to have the same
        // number of columns.
        mainCursor = database.rawQuery(searchTable_ohranatryda + searchTable_pojarnayabezopasnost + searchTable_prombezopasnost + searchTable_pervayapomoch, null);

        ListView list = findViewById(R.id.listViewSearch);
        list.setAdapter(new ClientCursorAdapter(this, R.layout.rowlayout, mainCursor, columns, to));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                TextView v = view.findViewById(R.id.label);
                String title = v.getText().toString();

                // Routing by title: listed titles go to the image screen with a fixed defStrID of
                // "-100", all others go to the text screen with menu index 0 and name "Search";
                // both receive the title as STR_TO_SEARCH.
                if(imageScrollingTitles.contains(title)) {
                    Intent intent = new Intent();
                    intent.setClass(SearchActivity.this, ImageScrollingActivity.class);

                    Bundle extras = new Bundle();
                    extras.putString("ITEM_TITLE", title);
                    extras.putString("defStrID", "-100");
                    intent.putExtras(extras);

                    intent.putExtra("STR_TO_SEARCH", title);
                    // CLEAR_TOP: if the target activity is already in the task, the activities
                    // above it are finished and the existing one receives this intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Not started directly: startMyActivity delays the launch until the
                    // interstitial ad closes or fails to load.
                    startMyActivity(intent);
                }
                else {
                    intent = new Intent(SearchActivity.this, TextScrollingActivity.class);
                    intent.putExtra("INDEX_MENU", 0);
                    intent.putExtra("NAME_MENU", "Search");
                    intent.putExtra("STR_TO_SEARCH", title);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startMyActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //добавляем пункты в action bar, если он есть
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem search = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) search.getActionView();
        // Opens the search field already expanded, so the user can type at once without tapping
        // the icon first.
        searchView.setIconified(false);
        /**
         * Иконка закрытия поисковой строки
         */
        View close_btn = searchView.findViewById(R.id.search_close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Кнопка для закрытия результатов поиска
                searchQuery = null;
                // Clears the text without submitting it (false); a null query is skipped by the
                // guard in onQueryTextChange.
                searchView.setQuery(searchQuery, false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                if (searchQuery != null) {
                    // Текст запроса передаётся параметром, а не вставляется в SQL
                    String pattern = "%" + searchQuery.toUpperCase() + "%";
                    searchTable_ohranatryda = "SELECT * FROM ohranatryda WHERE UPPER(menutitle)"
                            + " LIKE ? ";
                    searchTable_pojarnayabezopasnost = "UNION ALL SELECT * FROM pojarnayabezopasnost WHERE UPPER(menutitle)"
                            + " LIKE ? ";
                    searchTable_prombezopasnost = "UNION ALL SELECT * FROM prombezopasnost WHERE UPPER(menutitle)"
                            + " LIKE ? ";
                    searchTable_pervayapomoch = "UNION ALL SELECT * FROM pervayapomoch WHERE UPPER(menutitle)"
                            + " LIKE ?";
                    // Four ? placeholders in this order, so the argument array below holds one
                    // pattern per table; adding a table means adding a fragment and another
                    // pattern.
                    String searchTable = searchTable_ohranatryda + searchTable_pojarnayabezopasnost + searchTable_prombezopasnost + searchTable_pervayapomoch;
                    // A new cursor and adapter are built on every keystroke; the last one's cursor
                    // is closed first.
                    mainCursor.close();
                    mainCursor = database.rawQuery(searchTable, new String[]{pattern, pattern, pattern, pattern});
                    ListView list = findViewById(R.id.listViewSearch);

                    list.setAdapter(new ClientCursorAdapter(SearchActivity.this,
                            R.layout.rowlayout, mainCursor, columns, to));

                    // Set again on each change because a fresh adapter is installed; the routing
                    // is the same as in onCreate.
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            TextView v = view.findViewById(R.id.label);
                            String title = v.getText().toString();

                            if(imageScrollingTitles.contains(title)) {
                                Intent intent = new Intent();
                                intent.setClass(SearchActivity.this, ImageScrollingActivity.class);

                                Bundle extras = new Bundle();
                                extras.putString("ITEM_TITLE", title);
                                extras.putString("defStrID", "-100");
                                intent.putExtras(extras);

                                intent.putExtra("STR_TO_SEARCH", title);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startMyActivity(intent);
                            }
                            else {
                                intent = new Intent(SearchActivity.this, TextScrollingActivity.class);
                                intent.putExtra("INDEX_MENU", 0);
                                intent.putExtra("NAME_MENU", "Search");
                                intent.putExtra("STR_TO_SEARCH", title);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startMyActivity(intent);
                            }
                        }
                    });
                }
                // Returning false lets the SearchView perform its default action of showing
                // suggestions, if any.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering already happened as the text changed.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the list's cursor, then the database before the helper that opened it.
        mainCursor.close();
        database.close();
        myDbHelper.close();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up (home) button goes through onBackPressed, so it returns to MainActivity the same
        // way as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_favourites:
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
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //реакция на нажатие пунктов в Privacy policy
    public void onRightMenuPressedPrivacyPolicy() {
        final AlertDialog.Builder privacyPolicyBuilder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.action_privacy_policy))
                .setMessage(R.string.action_privacy_policy_info)
                .setPositiveButton(R.string.program_button, null);
        final AlertDialog alert = privacyPolicyBuilder.create();

        // show() comes before findViewById because the dialog's message view exists only once the
        // dialog is shown; LinkMovementMethod then makes links in the policy text clickable.
        alert.show();
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //реакция на нажатие пунктов в Program info
    public void onRightMenuPressedProgramInfo() {
        // The positive button has no handler, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.action_program_info))
                .setMessage(getString(R.string.program_info))
                .setPositiveButton(getString(R.string.program_button), null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so this activity is not finished directly; if MainActivity is
        // already in the task, CLEAR_TOP brings it forward and finishes the activities above it,
        // this one included.
        intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * A new interstitial is created and loaded on every call, and the listener holds the target
     * intent. The target starts after the ad is closed or when loading fails, so navigation waits
     * on the ad request. A null intent does nothing.
     */
    public void startMyActivity(final Intent newintent) {
        if (newintent!=null) {
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(getString(R.string.BLOCK_ID));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);
            mInterstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    // Shows the ad only if it reports loaded; the target activity then starts from
                    // onAdClosed.
                    if (mInterstitial.isLoaded()) {
                        mInterstitial.show();
                    }
                }
                public void onAdFailedToLoad(int errorCode) {
                    startActivity(newintent);
                }
                public void onAdClosed() {
                    startActivity(newintent);
                }
            });
        }
    }
}

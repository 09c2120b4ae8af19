/*
 * Shows a static screen from activity_telephony with the shared action-bar menu. The menu's search
 * button opens SearchActivity instead of searching here, while both up and back start MainActivity
 * with CLEAR_TOP. The favourites, program-info and privacy-policy items behave as in
 * SearchActivity.
 */
package com.bralevia.trudovik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class Telephony extends AppCompatActivity {
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephony);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //добавляем пункты в action bar, если он есть
        getMenuInflater().inflate(R.menu.menu, menu);

        MenuItem search = menu.findItem(R.id.search);
        SearchView searchView = (SearchView)
                search.getActionView();

        // Replaces the search icon's click handling, so the field does not expand on this screen;
        // tapping it starts SearchActivity, which opens with its own field already expanded.
        View v = searchView.findViewById(R.id.search_button);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(Telephony.this, SearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed; the remaining items open Favourites or show the info and
        // policy dialogs.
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

        // The message view exists only after show(), so the lookup follows it; LinkMovementMethod
        // makes links in the policy text clickable.
        alert.show();
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //реакция на нажатие пунктов в Program info
    public void onRightMenuPressedProgramInfo() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.action_program_info))
                .setMessage(getString(R.string.program_info))
                .setPositiveButton(getString(R.string.program_button), null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Does not call super: instead of finishing, this starts MainActivity, and CLEAR_TOP
        // finishes the activities above an existing MainActivity in the task.
        intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}

/*
 * Shows the favourite titles as rows, each with a text view and a delete icon. Tapping the icon
 * opens a confirmation dialog. On Yes, the row's title is used to clear its isfavourites flag in
 * the favourites table, the entry is removed from the list and the view is refreshed. The list is
 * the caller's own object, so removals here also change it for the caller. itemPosition carries
 * the tapped index from dialogDeleteItem to the Yes handler.
 */
package com.bralevia.trudovik;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FavoritesArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * The same list object is given to the superclass and kept here. getCount, getItem and the
     * delete handler all read it directly.
     */
    private final ArrayList<String> values;

    public FavoritesArrayAdapter(Context context, ArrayList<String> values) {
        super(context, R.layout.item_favorites_layout, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Index of the row whose delete dialog is open. dialogDeleteItem sets it and the Yes handler
     * reads it, so it must be set before the dialog is shown.
     */
    private int itemPosition = 0;

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row view is inflated on every call and convertView is never reused, so no stale
        // tag or listener carries over between rows.
        View rowView = inflater.inflate(R.layout.item_favorites_layout, parent, false);
        TextView textView = rowView.findViewById(R.id.textItemFavorites);
        ImageView imageView = rowView.findViewById(R.id.imageItemFavorites);

        textView.setText(values.get(position));

        int resId = context.getResources().getIdentifier("ic_item_delete", "drawable", context.getPackageName());
        Glide.with(context).load(resId).into(imageView);

        // The row index is stored on the icon under a resource-id key. The click listener then
        // deletes the row the icon was bound for, not whichever row was bound last.
        imageView.setTag(R.string.image_view_tag, position);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                int i = 0;
                // A missing tag falls back to index 0.
                if (view.getTag(R.string.image_view_tag) != null) {
                    i = (int) view.getTag(R.string.image_view_tag);
                }

                dialogDeleteItem(i);
            }
        });

        return rowView;
    }

    private void dialogDeleteItem(int i) {
        itemPosition = i;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustomForFavorites));
        builder.setTitle(R.string.titleDeleteItemDialog)
                .setCancelable(false)
                .setMessage(R.string.messageDeleteItemDialog)
                .setPositiveButton(R.string.buttonTextYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The title is read before the entry is removed, because removal shifts
                        // the later indices and the title is what locates the database row.
                        String str = values.get(itemPosition);
                        removeFromFavourites(str);
                        // itemPosition is an int, so this removes by index. For example, deleting
                        // index 1 from [A, B, C] leaves [A, C].
                        values.remove(itemPosition);
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.buttonTextNo, null);

        // mutate gives this dialog its own drawable state, so the colour filter does not tint
        // other uses of the system alert icon.
        Drawable icon = ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_alert).mutate();

        int iconColor = ContextCompat.getColor(context, R.color.colorDialogDeleteItem);
        // Using the same colour as both multiplier and offset tints the icon toward
        // colorDialogDeleteItem.
        icon.setColorFilter(new LightingColorFilter(iconColor, iconColor));
        builder.setIcon(icon);

        AlertDialog deleteDialog = builder.create();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public String getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions. Favourites relies on this when it indexes its list with the
        // click id.
        return position;
    }

    @SuppressLint("LongLogTag")
    private void removeFromFavourites(String title) {
        String menuTitle;
        DatabaseHelper myDbHelperFavourites;
        SQLiteDatabase databaseFavourites;
        Cursor catCursorFavourites;

        myDbHelperFavourites = new DatabaseHelper(context);
        myDbHelperFavourites.openDataBase();
        databaseFavourites = myDbHelperFavourites.getWritableDatabase();

        // The shown title has its newlines stripped, as Favourites strips them when building the
        // list, so it is compared with the stored title stripped the same way.
        menuTitle = title.replaceAll("\n", "");

        // The pattern is the upper-cased title with no wildcards added. It therefore matches
        // stored titles equal to it once case and newlines are ignored, unless the title itself
        // contains % or _.
        catCursorFavourites = databaseFavourites.rawQuery("SELECT * FROM favourites " +
                "WHERE UPPER(REPLACE(menutitle, char(10), '')) LIKE ?", new String[]{menuTitle.toUpperCase()});
        catCursorFavourites.moveToFirst();
        // moveToFirst returns false when no row matched, and in that case nothing is updated.
        if (catCursorFavourites.moveToFirst()) {
            ContentValues cv = new ContentValues();
            // An empty flag no longer contains YES, so the row drops out of the list that
            // Favourites builds on its next load.
            cv.put("isfavourites", "");
            // The update changes every row matching the same condition, not only the first one
            // found.
            databaseFavourites.update("favourites", cv, "UPPER(REPLACE(menutitle, char(10), '')) LIKE ?", new String[]{menuTitle.toUpperCase()});
        } else
            Log.d("mLog", "База данных не найдена");
        catCursorFavourites.close();

        databaseFavourites.close();
        myDbHelperFavourites.close();
    }

}

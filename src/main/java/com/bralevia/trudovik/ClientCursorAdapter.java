/*
 * Binds cursor rows into list rows through SimpleCursorAdapter. getView makes sure a row view
 * exists, tags it with its position and hands it to the superclass, which binds it through
 * bindView. bindView lets the superclass map the from/to columns, then writes the "menutitle"
 * column into the label and loads one fixed drawable into the icon with Glide.
 */
package com.bralevia.trudovik;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class ClientCursorAdapter extends SimpleCursorAdapter {
    private final LayoutInflater newInflater;
    private int newLayout;

    ClientCursorAdapter(Context context, int layout, Cursor c, String[] from,
                        int[] to) {
        super(context, layout, c, from, to);
        this.newLayout = layout;
        this.newInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        // Inflate a view template
        return (newInflater.inflate(this.newLayout, null));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // With no recycled view, rowlayout is inflated here. The superclass then receives a
            // non-null view and binds into it, so newView with the constructor's layout is not
            // reached from this path.
            view = newInflater.inflate(R.layout.rowlayout, null);
        }
        /*Устанавливаем тэг для будущих обращений*/
        view.setTag(position);
        return (super.getView(position, view, parent));
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        super.bindView(v, context, c);

        //Устанавливаем текст, заносим в textview
        TextView txt = v.findViewById(R.id.label);
        txt.setText(c.getString(c.getColumnIndex("menutitle")));

        //здесь мы кладём иконку в nImage
        ImageView nImage = v.findViewById(R.id.icon);
        // The drawable is looked up by the fixed name "item_icons", so every row gets the same
        // icon. getIdentifier returns 0 when no drawable has that name.
        int resId = context.getResources().getIdentifier("item_icons", "drawable", context.getPackageName());
        Glide.with(context).load(resId).into(nImage);
    }
}

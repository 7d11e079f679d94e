/*
 * Grid adapter that places label web[i] and image Imageid[i] together in a grid_layout cell. The
 * count comes from web alone, so Imageid needs at least as many entries. getItem returns null and
 * getItemId returns 0, so callers work only with positions.
 */
package com.evrario.sasy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class my_customGridLayout extends BaseAdapter {
    private final Context mContext;
    private final int[] Imageid;
    private final String[] web;
    public my_customGridLayout(Context c, String[] web, int[] Imageid ) {
        mContext = c;
        this.Imageid = Imageid;
        this.web = web;

    }
    @Override
    public int getCount() {
        return web.length;
    }



    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        // A recycled cell is reused as is, and only its text and image are reset; every position
        // therefore binds both fields.
        if (convertView == null) {

            grid = inflater.inflate(R.layout.grid_layout, null);
        } else {
            grid = convertView;
        }
        TextView textView = grid.
                findViewById(R.id.grid_text);
        ImageView imageView = grid
                .findViewById(R.id.grid_image);
        imageView.setImageResource(Imageid[position]);
        textView.setText(web[position]);

        return grid;
    }
}

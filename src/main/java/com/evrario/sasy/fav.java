/*
 * Lists the rows marked as favourites and opens the player for the tapped one. It follows the same
 * flow as the track list: ads first, then mydb is opened, the favourites are loaded into
 * favorite_list and the database is closed. Both the adapter and the click listener then index
 * that one list by position.
 */
package com.evrario.sasy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.List;

public class fav extends Activity {
    private mydb db;
    public List<HashMap<String, Object>> favorite_list;
    private ListView favoriteListView;
    public int space;
    public int size;
    boolean rushan;
    public SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav_list);
        ads.init(fav.this);
        ads.showBan(fav.this, fav.this);
        ads.showFull(fav.this);
        favoriteListView = findViewById(R.id.tblOfFavoriteBookListView);

        db = new mydb(getBaseContext());
        db.open();


        // Only rows whose fav column is '1' are returned, so an empty favourite set gives an empty
        // list and an empty screen.
        favorite_list = db.getTableOfFavoriteContent();
        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), favorite_list, R.layout.track_rows, new String[] {"name"}, new int[] {R.id.storyman}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);

                // Reread on every row bind; when "rushan?" is true, or missing, the window keeps
                // the screen on.
                sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
                rushan = sp.getBoolean("rushan?", true);
                if (rushan) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }


                return view;
            }
        };
        favoriteListView.setAdapter(adapter);
        db.close();

        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                // When notif_service holds a player, the service is stopped before the player
                // screen opens for the chosen favourite.
                if (notif_service.player != null){
                    stopService(new Intent(getApplicationContext(), notif_service.class));
                }
                Intent n = new Intent(getBaseContext(), playlayout.class);
                // The row map's "id" value, the String from column 0, becomes the player's "id"
                // extra.
                n.putExtra("id", favorite_list.get(position).get("id").toString());
                startActivity(n);


            }});
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump routes this activity's view inflation through
        // ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

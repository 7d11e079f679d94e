/*
 * Shows every track name from the bundled database in a list and opens the player screen for the
 * tapped row. onCreate first sets up ads, then opens mydb, copies the grouped rows into books_list
 * and closes the database. It then binds the list through a SimpleAdapter. The click listener
 * later reads the same books_list by position to get the row's id.
 */
package com.evrario.sasy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.List;

public class List_tracks extends Activity {
    Handler seekHandler = new Handler();
    int positiono;
    private mydb db;
    public List<HashMap<String, Object>> books_list;
    public int space;
    public int size;
    SeekBar seek_bar;
    boolean rushan;
    public SharedPreferences sp;

    private ListView contentListView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracks_list);
        ads.init(List_tracks.this);
        ads.showBan(List_tracks.this, List_tracks.this);
        ads.showFull(List_tracks.this);

        contentListView = findViewById(R.id.tblstory);

        db = new mydb(getBaseContext());
        db.open();


        books_list = db.getTableOfBooks();
        // Only the "name" key of each row map is shown, in the storyman view of track_rows; the
        // "id" key stays in the map for the click handler.
        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), books_list, R.layout.track_rows, new String[] {"name"}, new int[] {R.id.storyman}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);

                // Each row bind rereads the "rushan?" setting, which defaults to true when
                // missing, and while it is true adds the keep-screen-on flag to the whole window.
                sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
                rushan = sp.getBoolean("rushan?", true);
                if (rushan) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }


                return view;
            }
        };

        contentListView.setAdapter(adapter);
        // Closing here works because books_list is already a plain in-memory list, so neither the
        // adapter nor the listener needs an open cursor.
        db.close();

        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {



                //Open the player for the selected track
                if (notif_service.player != null){
                    // When notif_service holds a static player, the service is stopped before the
                    // player screen for the new row starts.
                    stopService(new Intent(getApplicationContext(), notif_service.class));
                }
                Intent n = new Intent(getBaseContext(), playlayout.class);
                // Position indexes books_list directly, which matches because the adapter was
                // built on the same list; the id is passed as a String.
                n.putExtra("id", books_list.get(position).get("id").toString());
                startActivity(n);


            }});
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump routes this activity's view inflation through
        // ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

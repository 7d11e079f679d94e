/*
 * Home screen whose three-item grid leads to the track list, the favourites list or a dialog of
 * store links. onCreate first handles a push payload in the launch intent, then starts the push
 * library and ads and honours an EXIT flag. It then builds the grid and reads a first-launch flag
 * from its own preferences file. Back presses do not leave directly: they open an exit dialog
 * whose buttons finish the activity, cancel the dialog or open a store page.
 */
package com.evrario.sasy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class main extends Activity {

       /**
        * Walks every network the system reports and returns true at the first one in the CONNECTED
        * state; with none connected, or none reported, it returns false.
        */
       public boolean isConnected()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo anInfo : info) {
            if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    /**
     * Name of the preferences file; KEY_PREF_BOOLEAN, built by appending "_boolean", is the key
     * read inside it.
     */
    public static final String KEY_PREF = "this_is_uniq_my_key" ;
    public static final String KEY_PREF_BOOLEAN = KEY_PREF + "_boolean" ;
    private boolean isFirstTime;

    GridView grid;
    Animation animZoomIn;
    LayoutInflater inflater;
    View view;
    public AlertDialog dialog;
    public static Button surp_dialog, close_dialog, other_dialog;

    /**
     * imageId and web are parallel arrays: entry i of each forms grid cell i, and the click
     * handler's positions 0, 1 and 2 follow this order.
     */
    int[] imageId = {
            R.drawable.music, R.drawable.fav, R.drawable.surp
    };
    String[] web = {
            "آهنگ ها", "علاقه مندی ها", "یک سورپرایز"
    };

    AlertDialog.Builder alert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Intent i = getIntent();
        if (i != null) {

            if (i.getExtras() != null) {

                // A push payload under this key is JSON with a "url" field; a non-empty url is
                // opened in a viewer, and bad JSON or a url that no app opens is only logged.
                if (i.getExtras().containsKey("me.cheshmak.data")) {

                    String content = i.getExtras().getString("me.cheshmak.data");
                    try {
                        JSONObject obj = new JSONObject(content);
                        String nextUrl = obj.getString("url");
                        if (nextUrl != null && nextUrl.length() > 0) {
                            Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(nextUrl));
                            startActivity(i1);
                        }
                    } catch (JSONException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // Push and ad setup runs after the payload check, so any payload url has already been
        // started by now.
        ads.pushe(main.this);
        ads.init(main.this);
        ads.showBan(main.this, main.this);
        Intent intent = getIntent();

        // An intent with EXIT set to true finishes the activity, but finish does not return from
        // onCreate, so the setup below still runs before the activity closes.
        if (intent.getBooleanExtra("EXIT", false)) {
            finish();
        }
        my_customGridLayout adapter = new my_customGridLayout(this, web, imageId);
        grid=findViewById(R.id.grid);
        grid.setAdapter(adapter);
        // Position 0 opens List_tracks, 1 opens fav and 2 shows the surprise dialog; any other
        // position does nothing.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent2 = new Intent(main.this, List_tracks.class);
                    startActivity(intent2);
                } else if (position == 1) {
                    Intent intent3 = new Intent(main.this, fav.class);
                    startActivity(intent3);
                } else if (position == 2) {
                    surp();
                }
            }
        });

        // Reads from the KEY_PREF file; a missing key yields false for isFirstTime.
        SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);

        sharedPreferences.edit();

        // Whether this is the first launch; defaults to false
        isFirstTime = sharedPreferences.getBoolean(KEY_PREF_BOOLEAN, false);



    }


    @Override
    public void onBackPressed() {


        // The default back handling is not called, so leaving happens only through the exit
        // dialog's save button.
        backButtonHandler();
        return;
    }

    /**
     * Shows the exit layout and wires its three buttons: save dismisses the dialog and finishes
     * the activity, ens cancels the dialog, and apps opens the developer's store page and then
     * cancels.
     */
    public void backButtonHandler() {
        final Dialog dl = new Dialog(this);
        dl.setContentView(R.layout.exit);
        dl.show();
        Button exit, cancel, exOther_apps;
        exit  = dl.findViewById(R.id.save);
        cancel  = dl.findViewById(R.id.ens);
        exOther_apps  = dl.findViewById(R.id.apps);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dl.dismiss();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dl.cancel();
            }
        });
        exOther_apps .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                startActivity(intent);
                dl.cancel();
            }
        });
    }


    /**
     * Builds a title-less dialog from surp_dialog with three buttons. surp opens one app's store
     * page and apps opens the developer page, each dismissing the dialog after starting the view
     * intent. closeDialog only dismisses.
     */
    public void surp() {
        final Dialog dialog = new Dialog(main.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.surp_dialog);

        Button surpButton = dialog.findViewById(R.id.surp);
        Button otherButton = dialog.findViewById(R.id.apps);
        Button closeButton = dialog.findViewById(R.id.closeDialog);

        surpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp"));
                startActivity(intent);
                dialog.dismiss();
            }
        });

        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                startActivity(intent);
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Set before show, so the style's animation is in place when the dialog window appears;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.dialog_animation;

        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump routes this activity's view inflation through
        // ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}

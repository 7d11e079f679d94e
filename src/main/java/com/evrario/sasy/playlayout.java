/*
 * Plays one audio item from the app's database through the MediaPlayer kept in notif_service's
 * static player field, and shows its name and text. The same screen lets the user step to
 * neighbouring items, loop, seek, toggle a favourite flag, share the audio file and set it as
 * ringtone, alarm or notification sound. onCreate reads the item id from the intent, loads that
 * row into the static book map, starts the notification service, builds the notification layout
 * and calls getInit to create the player. The next, previous and completion handlers repeat that
 * lookup and then call getInit and start. A Runnable on a static Handler refreshes the seek bar
 * and time labels every 100 ms. Settings for the text view (font, size, line spacing and colours)
 * are kept in shared preferences, applied in onCreate and changed by the dialog methods.
 */
package com.evrario.sasy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import yuku.ambilwarna.AmbilWarnaDialog;

public class playlayout extends Activity implements OnClickListener {
	public TextView played_txt,duration_txt;
	/**
	 * Current position and duration in milliseconds; run refreshes both on every tick before
	 * formatting them into the two time labels.
	 */
	public double startTime = 0, finalTime = 0;
	/**
	 * Loop flag for playback. getInit applies it to each new player, so it carries over track
	 * changes. It is not saved, so a new instance of this screen starts with it off.
	 */
	public boolean Repeated = false;
	TextView rep_img;
	private SharedPreferences sp;
	public static TextView state_txt;
	static TextView name_txt,title_up;
	public static ImageView play_img;
	public static SeekBar seek_bar;
	static ImageView next, pre_img, shareimg;
	static ImageView favicon;
	/**
	 * Channel id passed to the notification builder in updateNotification.
	 */
	static final String CHANNEL_ID = "notifbala";
	PendingIntent pendingIntent;
	/**
	 * Static so it outlives this activity instance; onCreate falls back to it when the screen is
	 * opened with no extras.
	 */
	static int bookId;
	/**
	 * Row of the current item. This code reads the keys name, matn, fav, save and id. "save" names
	 * both the raw audio resource and the exported file <save>.mp3.
	 */
	public static HashMap<String, Object> book;
	public static mydb db;
	Typeface Mitra, BYekan, BNazanin, AdobeArabic , Bkoodak;
	String font, fontName;
	/**
	 * Holds a single permission, so every check below uses index 0.
	 */
	String[] permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Records, under the permission's name, that the share button was tapped while the permission
	 * was missing; the share handler uses it to decide when to send the user to the settings
	 * screen.
	 */
	public SharedPreferences permissionStatus;
	private static final int PERMISSION_CALLBACK_CONSTANT=100;
	private static final int REQUEST_PERMISSION_SETTING=101;
	/**
	 * Set just before the app details screen is opened, and cleared by whichever of
	 * onActivityResult or onPostResume runs first.
	 */
	public boolean sentToSettings = false;
	/**
	 * Background colour of the text view; colorha below is its text colour. Both are overwritten
	 * from the "setting" preferences in onCreate and written back in onPause.
	 */
	static int color = Color.YELLOW;
	static int colorha = Color.YELLOW;
	/**
	 * Integer copies of the "Space" and "Size" string preferences, used as the starting positions
	 * of the two seek-bar dialogs.
	 */
	public int space, size;
	public static AudioManager audioManager ;
	/**
	 * The order of steps matters. book must be loaded before the labels and getInit read it.
	 * getInit must run before seekUpdation, which reads seek_bar and the player. title_up must be
	 * found before loadFonts styles it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlayout);
		ads.init(this);
		ads.showBan(this,this);
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		db = new mydb(getApplicationContext());
		if (getIntent().getExtras() == null) {
			// The notification body opens this screen with no extras: it shows the track playing now.
			getIntent().putExtra("id", String.valueOf(bookId));
		}
		// Never null at this point, because the branch above adds an "id" extra when none came in.
		Bundle data = getIntent().getExtras();
		permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
		db.open();
		book = db.getBookContent(data.getString("id"));
		// bookId is the numeric item id and doubles as the track position; next/previous step it by
		// one and reload, so ids are assumed to be contiguous from 1 up to getBooksCount().
		bookId=Integer.parseInt(data.getString("id"));
		name_txt = findViewById(R.id.textView1);
		played_txt = findViewById(R.id.textVo);
		duration_txt=findViewById(R.id.textVp);
		name_txt.setText((book.get("name").toString()));
		title_up = findViewById(R.id.titleup);
		title_up.setText((book.get("matn").toString()));
		// The notification service is started before setNotification builds notif_Layout, which
		// onClick and updateNotification later change and post.
		startNotifService();
		setNotification();
		getInit();
		// Captured once while the database is open; the next and completion handlers compare bookId
		// against this value, so items added later are not reachable by stepping.
		final long counts = db.getBooksCount();
		db.close();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Starts the refresh loop: seekUpdation posts run, and run calls seekUpdation again.
		seekUpdation();
		next = findViewById(R.id.nexno);
		pre_img = findViewById(R.id.preno);
		shareimg = findViewById(R.id.esht);
		rep_img =findViewById(R.id.rep);
		state_txt = findViewById(R.id.txtStatee);
		loadFonts();
		rep_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looping is set on the current player; getInit carries the flag over to the player
				// it creates on each track change.
				if (Repeated) {
					Repeated = false;
					rep_img.setText("تکرار خاموش");
					notif_service.player.setLooping(false);
				} else {
					Repeated = true;
					rep_img.setText("تکرار روشن");
					notif_service.player.setLooping(true);
				}
			}
		});
		favicon=findViewById(R.id.favicon);
		// The fav column holds a drawable resource id directly, which is parsed and shown as the
		// icon.
		favicon.setImageResource(Integer.parseInt(book.get("fav").toString()));
		favicon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored state from the database instead of book, so the toggle follows
				// the saved value. book's "fav" entry is not changed here, and is only refreshed
				// when the row is reloaded.
				db.open();
				// Taken from book, so after stepping it refers to the item now shown, not the one
				// the screen opened with.
				int id = Integer.parseInt(book.get("id").toString());
				if (db.getBookFavoriteState(id)==1)
				{
					db.setBookFavoriteState(id,0);
					favicon.setImageResource(R.drawable.favoff);
					Toast.makeText(getApplicationContext(), "این ایتم از لیست علاقه حذف شد", Toast.LENGTH_SHORT).show();
				}
				else
                {
                    db.setBookFavoriteState(id,1);
                    favicon.setImageResource(R.drawable.favon);
                    Toast.makeText(getApplicationContext(), "این ایتم به لیست علاقه افزوده شد", Toast.LENGTH_SHORT).show();
                }
				db.close();
			}
		});
		shareimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share button has three paths when the permission is missing: explain and ask
				// again if the system allows a rationale; send the user to settings if it was
				// asked before; otherwise ask directly.
				if (ActivityCompat.checkSelfPermission(playlayout.this, permissionsRequired[0])
						!= PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(playlayout.this, permissionsRequired[0])) {
								//Show Information about why you need the permission
								AlertDialog.Builder builder = new AlertDialog.Builder(playlayout.this);
								builder.setTitle("اجازه دسترسی");
								builder.setMessage("اجازه دسترسی برای اشتراک داده");
								builder.setPositiveButton("بله ", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										ActivityCompat.requestPermissions(playlayout.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
									}
								});
								builder.setNegativeButton("فعلا نه", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
								builder.show();
							} else if (permissionStatus.getBoolean(permissionsRequired[0],false)) {
								//Previously Permission Request was cancelled with 'Dont Ask Again',
								// Redirect to Settings after showing Information about why you need the permission
								AlertDialog.Builder builder = new AlertDialog.Builder(playlayout.this);
								builder.setTitle("اجازه دسترسی");
								builder.setMessage("\"اجازه دسترسی برای اشتراک داده");
								builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										sentToSettings = true;
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", getPackageName(), null);
										intent.setData(uri);
										startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
									}
								});
								builder.setNegativeButton("فعلا نه", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
								builder.show();
							} else {
								//just request the permission
								ActivityCompat.requestPermissions(playlayout.this,permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
							}
					// Runs on every tap while the permission is missing, whichever branch was
					// taken. From the second tap on, the settings branch can therefore be chosen
					// when no rationale is offered.
					SharedPreferences.Editor editor = permissionStatus.edit();
					editor.putBoolean(permissionsRequired[0], true);
					editor.commit();
				} else {
					//You already have the permission, just go ahead.
					proceedAfterPermission();
				}
			}
		});
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// bookId runs from 1 to counts. Example: with counts 10 and bookId 9 this loads id
				// 10; at bookId 10 only the toast is shown.
				if(bookId<counts) {
					// stop and reset happen only if the track is playing; getInit then releases
					// notif_service.player and replaces it with a new instance.
					if (notif_service.player.isPlaying()) {
						notif_service.player.stop();
						notif_service.player.reset();
					}
					db.open();
					bookId++;
					// The id is passed as a string, matching how onCreate loads the first row.
					book = db.getBookContent(bookId + "");
					name_txt.setText((book.get("name").toString()));
					title_up.setText((book.get("matn").toString()));
					favicon.setImageResource(Integer.parseInt(book.get("fav").toString()));
					// getInit releases the old player and creates a new one for the new row, so
					// the start below plays the new track.
					getInit();
					notif_service.player.start();
					db.close();
					// The listener is set on the player that getInit just created. On completion
					// it advances while an id remains, then re-registers itself on whichever
					// player is current, so playback keeps moving forward. After the last id it
					// only registers again on the finished player.
					notif_service.player.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Example: with counts 3, finishing id 2 loads and plays id 3;
							// finishing id 3 leaves playback stopped.
							if (bookId < counts) {
								notif_service.player.reset();
								db.open();
								bookId++;
								book = db.getBookContent(bookId + "");
								name_txt.setText((book.get("name").toString()));
								title_up.setText((book.get("matn").toString()));
								favicon.setImageResource(Integer.parseInt(book.get("fav").toString()));
								getInit();
								notif_service.player.start();
								db.close();
							}
							notif_service.player.setOnCompletionListener(this);
						}
					});
				}else {
					Toast.makeText(getApplicationContext(),"شما در حال گوش دادن به آخرین اهنگ هستید..", Toast.LENGTH_SHORT).show();
				}
			}
		});
		pre_img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Ids start at 1, so previous is refused on the first item.
				if (bookId > 1) {
					if (notif_service.player.isPlaying()) {
						notif_service.player.stop();
						notif_service.player.reset();
					}
					db.open();
					bookId--;
					book = db.getBookContent(bookId + "");
					name_txt.setText((book.get("name").toString()));
					title_up.setText((book.get("matn").toString()));
					favicon.setImageResource(Integer.parseInt(book.get("fav").toString()));
					getInit();
					notif_service.player.start();
					db.close();
					// Even after stepping back, completion continues forward from the new
					// position, the same way as after next.
					notif_service.player.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (bookId < counts) {
								notif_service.player.reset();
								db.open();
								bookId++;
								book = db.getBookContent(bookId + "");
								name_txt.setText((book.get("name").toString()));
								title_up.setText((book.get("matn").toString()));
								favicon.setImageResource(Integer.parseInt(book.get("fav").toString()));
								getInit();
								notif_service.player.start();
								db.close();
							}
							notif_service.player.setOnCompletionListener(this);
						}
					});
				}else
				{
					Toast.makeText(getApplicationContext(), "شما در حال گوش دادن به اولین اهنگ هستید..", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Preferences store these as strings, with defaults "15" and "24", and they are parsed to
		// int here.
		size = Integer.valueOf(loadSavedSize());
		space = Integer.valueOf(loadSavedSpace());
		// When nothing has been saved yet, the colours default to a very light blue background and
		// black text.
		color = sp.getInt("color", Color.rgb(233, 244, 255));
		colorha = sp.getInt("colorha", Color.BLACK);
		title_up.setTextColor(colorha);
		title_up.setBackgroundColor(color);
		title_up.setTextSize(size);
		// Adds space pixels between lines, with a multiplier of 1.
		title_up.setLineSpacing(space, 1);
		ImageView bell = findViewById(R.id.bell);
		bell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the permission check, so it opens and then closes at
				// once when writing settings is not allowed.
				final Dialog dialog = new Dialog(playlayout.this,R.style.custt_dialog);
				dialog.setTitle("تنظیم به عنوان");
				dialog.setContentView(R.layout.rington);
				dialog.show();
				Context context = getApplicationContext();
				boolean settingsCanWrite = true;
				// Writing system settings needs no runtime grant before Android M, so it is
				// treated as allowed there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					settingsCanWrite = Settings.System.canWrite(context);
				}
				if (!settingsCanWrite) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + context.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					playlayout.this.startActivity(intent);
					// Without that right, setting a sound would throw; the user taps the bell again.
					dialog.dismiss();
					return;
				}
				TextView ring = dialog.findViewById(R.id.ring);
				TextView alarm = dialog.findViewById(R.id.alarm);
				TextView notify = dialog.findViewById(R.id.notify);
				// The raw resource named by book "save" is copied to <external storage>/<save>.mp3
				// each time the dialog opens; setRingtone, setAlarm and setNotify register that
				// same file. If the copy fails, the dialog closes and nothing is registered.
				Resources res = playlayout.this.getResources();
				try (InputStream in_s = res.openRawResource(res.getIdentifier(book.get("save").toString(),
							"raw", getPackageName()));
					FileOutputStream fOut = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "/" + (book.get("save").toString()) + ".mp3"))) {
					// Copies in 1 KB chunks until read returns no more bytes, writing only the c
					// bytes that were actually read.
					byte[] b = new byte[1024];
					int c;
					while ((c = in_s.read(b)) > 0) {
						fOut.write(b, 0, c);
					}
				} catch (IOException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "ذخیره فایل انجام نشد", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each option registers the file copied above with MediaStore under one sound
				// type; the three handlers differ only in the method they call.
				ring.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setRingtone();
						Toast.makeText(getApplicationContext(), "صدای زنگ به آیتم مورد نظر تغییر یافت", Toast.LENGTH_SHORT).show();
					}
				});
				alarm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setAlarm();
						Toast.makeText(getApplicationContext(), "صدای هشدار به آیتم مورد نظر تغییر یافت", Toast.LENGTH_SHORT).show();
					}
				});
				notify.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setNotify();
						Toast.makeText(getApplicationContext(), "صدای اعلان به آیتم مورد نظر تغییر یافت", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	/**
	 * All five typefaces are loaded because the setfont buttons use these fields later. Only the
	 * saved name is applied, and an unknown name leaves the view's current typeface. The default
	 * name Mitra maps to the irsans asset.
	 */
	private void loadFonts() {
		fontName = loadSavedStringPreferences();
		BYekan = Typeface.createFromAsset(getAssets(), "font/Byekan.ttf");
		BNazanin = Typeface.createFromAsset(getAssets(), "font/Bnazanin.ttf");
		AdobeArabic = Typeface.createFromAsset(getAssets(), "font/AdobeArabic.ttf");
		Mitra = Typeface.createFromAsset(getAssets(), "font/irsans.ttf");
		Bkoodak = Typeface.createFromAsset(getAssets(), "font/BKoodk.ttf");
		if (fontName.equals("BYekan")) {
			title_up.setTypeface(BYekan);
		}
		if (fontName.equals("BNazanin")) {
			title_up.setTypeface(BNazanin);
		}
		if (fontName.equals("AdobeArabic")) {
			title_up.setTypeface(AdobeArabic);
		}
		if (fontName.equals("Bkoodak")) {
			title_up.setTypeface(Bkoodak);
		}
		if (fontName.equals("Mitra")) {
			title_up.setTypeface(Mitra);
		}
	}
	/**
	 * The service handles the action string; this screen only sends the intent.
	 */
	public void startNotifService() {
		serviceIntent = new Intent(this, notif_service.class);
		serviceIntent.setAction("startforeground");
		startService(serviceIntent);
	}
	/**
	 * Static, so it is shared by every instance of this screen; each instance removes its own run
	 * in onDestroy.
	 */
	static Handler seekHandler = new Handler();
	NotificationManagerCompat notificationManager;
	/**
	 * Static layout shared by setNotification, onClick and updateNotification. Icon changes made
	 * to it take effect only when updateNotification posts it again.
	 */
	static RemoteViews notif_Layout;
	Intent serviceIntent;
	/**
	 * Builds the layout and wires its buttons but does not post anything; updateNotification does
	 * that.
	 */
	public void setNotification()
	{
		notif_Layout = new RemoteViews(getPackageName(),R.layout.notif);
		Intent openIntent = new Intent(this,playlayout.class);
		openIntent.setAction("main");
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Every PendingIntent here uses request code 0. The four service intents stay distinct
		// because their actions differ, and the action is part of intent matching.
		pendingIntent = PendingIntent.getActivity(this,0,openIntent,0);


		Intent playIntent = new Intent(this,notif_service.class);
		playIntent.setAction("play");
		notif_Layout.setOnClickPendingIntent(R.id.playnotify,
				PendingIntent.getService(this,0,playIntent,0));


		Intent prevIntent = new Intent(this,notif_service.class);
		prevIntent.setAction("prev");
		notif_Layout.setOnClickPendingIntent(R.id.revnotif,
				PendingIntent.getService(this,0,prevIntent,0));

		Intent nextIntent = new Intent(this,notif_service.class);
		nextIntent.setAction("next");
		notif_Layout.setOnClickPendingIntent(R.id.forwardnotify,
				PendingIntent.getService(this,0,nextIntent,0));

		Intent stopIntent = new Intent(this,notif_service.class);
		stopIntent.setAction("stop");
		notif_Layout.setOnClickPendingIntent(R.id.closenotif,
				PendingIntent.getService(this,0,stopIntent,0));

		// The notification icon opens main in a new task rather than returning to this screen.
		Intent i = new Intent(playlayout.this, main.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notif_Layout.setOnClickPendingIntent(R.id.iconnotif,
				PendingIntent.getActivity(playlayout.this, 0, i,0));


	}
	/**
	 * Registers the exported file as a ringtone. Any existing MediaStore row with the same file
	 * path is deleted first, so repeated use does not add duplicates. The Uri returned by insert
	 * becomes the default. It relies on the bell dialog having already copied the file.
	 */
	public void setRingtone() {
		File sourceFile = new File(Environment.getExternalStorageDirectory(), (book.get("save").toString()) + ".mp3");
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, book.get("save").toString());
		values.put(MediaStore.MediaColumns.SIZE, 215454);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.DURATION, 230);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
		getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getAbsolutePath()});
		Uri newUri = getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_RINGTONE,newUri);
	}
	/**
	 * Same steps as setRingtone, but the row is flagged as an alarm and set as the default alarm
	 * sound.
	 */
	public void setAlarm() {
		File sourceFile = new File(Environment.getExternalStorageDirectory(), (book.get("save").toString()) + ".mp3");
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, book.get("save").toString());
		values.put(MediaStore.MediaColumns.SIZE, 215454);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.DURATION, 230);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
		getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getAbsolutePath()});
		Uri newUri = getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_ALARM,newUri);
	}
	/**
	 * Same steps as setRingtone, but the row is flagged as a notification and set as the default
	 * notification sound.
	 */
	public void setNotify() {
		File sourceFile = new File(Environment.getExternalStorageDirectory(), (book.get("save").toString()) + ".mp3");
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, book.get("save").toString());
		values.put(MediaStore.MediaColumns.SIZE, 215454);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.DURATION, 230);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
		getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getAbsolutePath()});
		Uri newUri = getContentResolver().insert(uri, values);
		RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_NOTIFICATION,newUri);
	}
	/**
	 * Releases the previous player, creates a new one for the current book's raw resource that
	 * loops if repeat is on, and sizes the seek bar to its duration in milliseconds. Callers must
	 * start playback themselves, and play_img already shows pause.
	 */
	public void getInit() {
		seek_bar = findViewById(R.id.seekBar11);
		// The player is shared through the static field, so it is released before being replaced
		// to free the old instance's media resources.
		if (notif_service.player != null) {
			notif_service.player.release();
		}
		// MediaPlayer.create returns a player that is already prepared, so getDuration below is
		// valid without calling prepare.
		notif_service.player = MediaPlayer.create(this,
		getResources().getIdentifier(book.get("save").toString(), "raw", getPackageName()));
		notif_service.player.setLooping(Repeated);
		play_img =  findViewById(R.id.image33);
		play_img.setImageResource(R.drawable.pause);
		// The seek bar's range is in milliseconds, so its progress maps one to one onto player
		// positions.
		seek_bar.setMax(notif_service.player.getDuration());
		play_img.setOnClickListener(this);
	}
	/**
	 * Only the play/pause button is routed here; getInit registers this activity as its listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image33:
				if (!notif_service.player.isPlaying()) {
					notif_service.player.start();
					state_txt.setText("در حال پخش");
					play_img.setImageResource(R.drawable.pause);
					// The notification button mirrors the on-screen icon, and the change is posted
					// right away by updateNotification.
					notif_Layout.setImageViewResource(R.id.playnotify,R.drawable.pause);
					updateNotification();
				}
				else {
					ads.showFull(this);
					notif_service.player.pause();
					state_txt.setText("مکث");
					play_img.setImageResource(R.drawable.play);
					notif_Layout.setImageViewResource(R.id.playnotify,R.drawable.play);
					updateNotification();
				}
		break;
		}
	}
	/**
	 * Called once from onCreate and then from run on every tick. Each call posts run again after
	 * 100 ms and replaces the seek bar's listener.
	 */
	public void seekUpdation() {
		seek_bar.setProgress(notif_service.player.getCurrentPosition());
		seekHandler.postDelayed(run, 100);
		seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
				// Only a drag by the user seeks the player. The refresh loop's setProgress calls
				// report fromUser as false, so they cause no seek.
				if(fromUser){
					notif_service.player.seekTo(progress);
					seekBar.setProgress(progress);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
	/**
	 * Formats minutes and the remaining seconds without zero padding. Example: 125000 ms gives 2
	 * minutes and 125 - 120 = 5 seconds, shown as "2 : 5 ".
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			// Called first, so the next tick is already scheduled before the labels are updated.
			seekUpdation();
			finalTime =notif_service.player.getDuration();
			startTime = notif_service.player.getCurrentPosition();
			duration_txt.setText(String.format("%d : %d ",
				TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
				TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
				- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
				.toMinutes((long) finalTime))));			played_txt.setText(String.format("%d : %d ",
				TimeUnit.MILLISECONDS.toMinutes((long) startTime),
				TimeUnit.MILLISECONDS.toSeconds((long) startTime)
				- TimeUnit.MINUTES
				.toSeconds(TimeUnit.MILLISECONDS
				.toMinutes((long) startTime))));
		}
	};
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
			//check if all permissions are granted
			boolean allgranted = false;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					allgranted = true;
				} else {
					allgranted = false;
					break;
				}
			}
			if (allgranted) {
				proceedAfterPermission();
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("درخواست دسترسی");
				builder.setMessage("برای اشترک داده به اجازه شما نیاز است");
				builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						ActivityCompat.requestPermissions(playlayout.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
					}
				});
				builder.setNegativeButton("فعلا نه", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			} else {
				Toast.makeText(getBaseContext(), "عدم دریافت مجوز", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PERMISSION_SETTING) {
			sentToSettings = false;
			if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}
		}
	}
	@Override
	public void onPostResume() {
		super.onPostResume();
		// Shares once on the return from the settings screen, unless onActivityResult already did.
		if (sentToSettings) {
			sentToSettings = false;
			if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}
		}
	}
	/**
	 * Copies the raw resource to external storage and then opens a share chooser for it. If the
	 * copy fails, a toast is shown and nothing is shared.
	 */
	public void proceedAfterPermission() {
		Resources res = playlayout.this.getResources();
		try (InputStream in_s = res.openRawResource(res.getIdentifier(book.get("save").toString(), "raw", getPackageName()));
			FileOutputStream fOut = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), (book.get("save").toString()) + ".mp3"))) {
			byte[] b = new byte[1024];
			int c;
			while ((c = in_s.read(b)) > 0) {
				fOut.write(b, 0, c);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "ذخیره فایل انجام نشد", Toast.LENGTH_SHORT).show();
			return;
		}
		// The authority must match a FileProvider declared by the app, whose paths must cover the
		// external storage root.
		Uri puri = FileProvider.getUriForFile(playlayout.this, "com.evrario.music.fileprovider", new File(Environment.getExternalStorageDirectory(), "/" + (book.get("save").toString()) + ".mp3"));
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/*");
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			share.putExtra(Intent.EXTRA_STREAM, puri);
		}else {
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + (book.get("save").toString()) + ".mp3"));
		}
		startActivity(Intent.createChooser(share, "اشتراک صدا"));
	}
	/**
	 * The seek bar previews line spacing live and saves it on every change, so closing the dialog
	 * needs no separate save.
	 */
	public void space() {
		final Dialog spaceDialog = new Dialog(playlayout.this);
		spaceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spaceDialog.setContentView(R.layout.space_dialog);
		SeekBar space_seek;
		Button back_btn;
		space_seek = spaceDialog.findViewById(R.id.space_seek);
		space_seek.setProgress(space);
		space_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		int p = 0;
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Toast.makeText(getApplicationContext(), "فاصله: " + p, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
			p = progress;
			title_up.setLineSpacing(p, 1);
			// commit writes synchronously each time the progress changes; space is then read back
			// from the saved string.
			saveSpacePreferences("Space", String.valueOf(p));
			space = Integer.valueOf(loadSavedSpace());
		}
		});
		back_btn = spaceDialog.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spaceDialog.dismiss();
				}
		});
		spaceDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		spaceDialog.show();
		}
		public void saveSpacePreferences(String Key, String value) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(Key, value);
			editor.commit();
		}

		/**
		 * Returns "24" when nothing has been saved yet; reset saves "0" instead.
		 */
		public String loadSavedSpace() {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String value = sharedPreferences.getString("Space", "24");
			return value;
		}
	/**
	 * Font chooser; each button saves the name under "title", which loadFonts reads at the
	 * next start.
	 */
	public void setfont() {
		final Button font_btn1,font_btn2,font_btn3,font_btn4,font_btn5;
		final Dialog dialog = new Dialog(playlayout.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.font_dialog);
		// Each button applies its typeface at once and also saves the name, so the choice survives
		// a restart.
		font_btn1 = dialog.findViewById(R.id.font_btn1);
		font_btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveStringPreferences("title", "BYekan");
				title_up.setTypeface(BYekan);
				dialog.dismiss();
			}
		});
		font_btn2 = dialog.findViewById(R.id.font_btn2);
		font_btn2.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveStringPreferences("title", "BNazanin");
			title_up.setTypeface(BNazanin);
			dialog.dismiss();
			}
		});
		font_btn3 = dialog.findViewById(R.id.font_btn3);
		font_btn3.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveStringPreferences("title", "AdobeArabic");
			title_up.setTypeface(AdobeArabic);
			dialog.dismiss();
			}
		});
		font_btn4 = dialog.findViewById(R.id.font_btn4);
		font_btn4.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveStringPreferences("title", "Bkoodak");
			title_up.setTypeface(Bkoodak);
			dialog.dismiss();
			}
		});
		font_btn5 = dialog.findViewById(R.id.font_btn5);
		font_btn5.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveStringPreferences("title", "Mitra");
			title_up.setTypeface(Mitra);
			dialog.dismiss();
			}
		});
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		dialog.show();
	}
	public void saveStringPreferences(String Key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
		.getDefaultSharedPreferences(playlayout.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Key, value);
		editor.commit();
	}
	/**
	 * Returns "Mitra" when no font has been saved yet.
	 */
	private String loadSavedStringPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager
		.getDefaultSharedPreferences(playlayout.this);
		String font = sharedPreferences.getString("title", "Mitra");
	return font;
	}
	/**
	 * Text-size dialog that works like space: each change applies the size, saves it and reloads
	 * size.
	 */
	public void size() {
		final Dialog dialog2 = new Dialog(playlayout.this);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2.setContentView(R.layout.size_dialog);
		SeekBar sk;
		Button back_btn;
		sk =dialog2.findViewById(R.id.seek1);
		sk.setProgress(size);
		sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int p = 0;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Enforces a minimum size of 10 when the drag ends. Example: releasing at 4 sets p
				// to 10, and setProgress(10) triggers onProgressChanged, which applies and saves
				// 10.
				if (p < 10) {
					p = 10;
					sk.setProgress(10);
				}
				Toast.makeText(getApplicationContext(), "اندازه: " +p, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				p = progress;
				title_up.setTextSize(p);
				saveSizePreferences("Size", String.valueOf(p));
				size = Integer.valueOf(loadSavedSize());
			}
		});
		back_btn =dialog2.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		dialog2.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		dialog2.show();
	}

	/**
	 * Returns "15" when nothing has been saved yet, the same size that reset writes.
	 */
	public String loadSavedSize() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(playlayout.this);
		String value = sharedPreferences.getString("Size", "15");
		return value;
	}
	public void saveSizePreferences(String Key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(playlayout.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Key, value);
		editor.commit();
	}
	/**
	 * Colour picker for the text background. OK updates the static color and the view; the choice
	 * is saved by onPause.
	 */
	public void openDialog(boolean supportsAlpha) {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(playlayout.this, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color1) {
				color = color1;
				title_up.setBackgroundColor(color1);
			}
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
			});
		dialog.show();
	}
	/**
	 * Colour picker for the text; it works like openDialog but writes colorha.
	 */
	public void openDialog2(boolean supportsAlpha) {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(playlayout.this, colorha, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onOk(AmbilWarnaDialog dialog, int colorha1) {
				colorha = colorha1;
				title_up.setTextColor(colorha1);
			}
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
			});
		dialog.show();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	public void setspace(View v) {
		space();
	}
	public void SetFont(View v) {
		setfont();
	}
	public void SetFontSize(View v) {
		size();
	}
	public void BackFont(View v) {
		openDialog(true);
	}
	@Override
	protected void onDestroy() {
		// The refresh loop reposts itself on the static handler, so it ends with the screen.
		seekHandler.removeCallbacks(run);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		sp = getSharedPreferences("setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("color", color);
		editor.putInt("colorha", colorha);
		editor.apply();
		super.onPause();
	}
	public void ForgFontColor(View v) {
	openDialog2(true);
}
	/**
	 * Restores the defaults: the Mitra font, size 15, line spacing 0 and the light background with
	 * black text. Values are saved through the same preference keys that onCreate reads.
	 */
	private void reset() {
		saveStringPreferences("title", "Mitra");
		title_up.setTypeface(Mitra);
		title_up.setTextSize(15);
		saveSizePreferences("Size", String.valueOf(15));
		size = Integer.valueOf(loadSavedSize());
		title_up.setLineSpacing(0, 1);
		saveSpacePreferences("Space", String.valueOf(0));
		space = Integer.valueOf(loadSavedSpace());
		color = Color.rgb(233, 244, 255);
		colorha = Color.BLACK;
		title_up.setTextColor(colorha);
		title_up.setBackgroundColor(color);
		title_up.setTextSize(size);
		title_up.setLineSpacing(space, 1);
	}
	public void resetall(View v) {
		reset();
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
	/**
	 * Posts notif_Layout with id 1, replacing the previous notification on each call. It must
	 * follow setNotification, which creates the layout and pendingIntent. setOngoing keeps the
	 * notification from being swiped away.
	 */
	public void updateNotification() {
		NotificationCompat.Builder notif = new NotificationCompat.Builder(this,CHANNEL_ID).setSmallIcon(R.drawable.notifimg)
				.setContent(notif_Layout).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(true).setContentIntent(pendingIntent);
		Notification notification = notif.build();
		notificationManager = NotificationManagerCompat.from(this);
		notificationManager.notify(1, notification);
	}
}

/*
 * Lists the saved custom puzzles, opens NewCustom to add one, and lets the user select a row to
 * play, reset or remove it. Tapping a row highlights it and opens a contextual action bar; tapping
 * the same row again clears the highlight and closes the bar. The click handler, the action-mode
 * callback and the dialog listeners share selectedView and read the puzzle id from its id
 * TextView. updateListView reruns the query and installs a new adapter on create, on resume and
 * after a reset or removal, and onDestroy closes the last cursor and the database.
 */
package torremex.sudoku.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import torremex.sudoku.DatabaseHelper;
import torremex.sudoku.R;
import torremex.sudoku.game.Game;

public class CustomGames extends Activity implements View.OnClickListener {
	
	private Context context;
	private DatabaseHelper dbHelper;
	/**
	 * Cursor behind the current adapter. updateListView closes it before replacing it.
	 */
	private Cursor c;
	private ListView listView;
	private CustomCursorAdapter adapter;
	private Bitmap bgBitmap;
	private Menu menu = null;
	/**
	 * Highlighted row, or null. The action items read the puzzle id from it, so it must be
	 * non-null while the action bar is open.
	 */
	private View selectedView = null;
	/**
	 * Non-null while the action bar is open, which stops a second bar from being started.
	 */
	private ActionMode mActionMode = null;
	
	private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			
			// The old highlight is cleared first, so at most one row is ever highlighted.
			if (selectedView != null) {
				selectedView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			// A tap on a different row moves the selection, and a tap on the selected row
			// deselects it.
			if (selectedView != v) {
				selectedView = v;
				selectedView.setBackgroundColor(0x6622DD66);
			
				if (mActionMode == null) {
					mActionMode = startActionMode(mActionModeCallback);
				}
			}
			else {
				selectedView = null;
				if (mActionMode != null) {
					// Finishing runs onDestroyActionMode, which nulls mActionMode and clears the
					// highlight.
					mActionMode.finish();
				}
			}
		}
	};
	
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.custom_games_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu never changes after onCreateActionMode has inflated
			// it.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean consumed = false;
			
			switch (item.getItemId()) {
			case R.id.custom_games_menu_play:
				Intent intent = new Intent(CustomGames.this, Game.class);
				int customId = Integer.parseInt(((TextView)selectedView.findViewById(R.id.custom_row_id)).getText().toString());
				intent.putExtra(Game.CUSTOM_ID, customId);
				
				getSharedPreferences("game", MODE_PRIVATE).edit().putBoolean("firstTime", true).apply();
				
				startActivity(intent);
				
				consumed = true;
				break;
			case R.id.custom_games_menu_reset:
				AlertDialog.Builder resetBuilder = new AlertDialog.Builder(CustomGames.this);
				resetBuilder.setMessage(R.string.reset_custom_game_dialog).setTitle(R.string.reset_custom_game).setCancelable(false)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The id is read when the user confirms, from whatever row is
								// selected at that moment.
								int myId = Integer.parseInt(((TextView)selectedView.findViewById(R.id.custom_row_id)).getText().toString());
								// The reset puts back the original puzzle, status 0, time 0 and an
								// all-zero small string, so the list refresh drops the time and
								// the solved icon.
								dbHelper.resetCustomPuzzle(myId);
								updateListView();
								
							}
						})
				.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				
				AlertDialog resetAlert = resetBuilder.create();
				resetAlert.show();
				
				consumed = true;
				break;
			case R.id.custom_games_menu_remove:
				
				AlertDialog.Builder builder = new AlertDialog.Builder(CustomGames.this);
				builder.setMessage(R.string.remove_custom_game_dialog).setTitle(R.string.remove_custom_game).setCancelable(false)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								int myId = Integer.parseInt(((TextView)selectedView.findViewById(R.id.custom_row_id)).getText().toString());
								dbHelper.removeCustomPuzzle(myId);
								
								// Runs only when the "game" preferences hold an unfinished custom
								// game; the defaults (finished true, isCustom false) skip it. The
								// -10 default cannot match an autoincrement row id, because those
								// ids start at 1.
								if (!getSharedPreferences("game", MODE_PRIVATE).getBoolean("finished", true) && getSharedPreferences("game", MODE_PRIVATE).getBoolean("isCustom", false)) {
									// When the removed puzzle is that saved game, the save is
									// marked finished and non-custom.
									if (getSharedPreferences("game", MODE_PRIVATE).getInt("customId", -10) == myId) {
										SharedPreferences.Editor editor = getSharedPreferences("game", MODE_PRIVATE).edit();
										editor.putBoolean("finished", true);
										editor.putBoolean("isCustom", false);
										editor.apply();
									}
								}
								
								// The selection is dropped before the action mode finishes, so
								// onDestroyActionMode does not touch the removed row's view.
								selectedView = null;
								invalidateOptionsMenu();
								updateListView();
								mActionMode.finish();
								
							}
						})
				.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
				
				consumed = true;
				break;
			
			default:
				break;
			}
			
			return consumed;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			
			if (selectedView != null) {
				selectedView.setBackgroundColor(Color.TRANSPARENT);
			}
			selectedView = null;
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// The action bar overlays the content instead of pushing it down. This feature must be
		// requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		
		setContentView(R.layout.custom_games);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme chooses the background bitmap (0, 1 or 2), and values above 1 switch the text
		// and dividers to white.
		int theme = Integer.parseInt(prefs.getString("theme", "0"));
		loadBitmaps(theme);
		
		dbHelper = new DatabaseHelper(this);
		// Opens the file read-write. It must already exist, which DatabaseHelper.createDataBase
		// sets up by copying it from assets, or an SQLException is thrown.
		dbHelper.openDataBase();
		listView = findViewById(R.id.custom_list);
		// Dividers fade from the theme colour at both ends to transparent in the middle, and are 1
		// px high.
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {theme > 1 ? Color.WHITE : Color.BLACK, Color.TRANSPARENT, theme > 1 ? Color.WHITE : Color.BLACK}));
		listView.setDividerHeight(1);
		updateListView();
		listView.setOnItemClickListener(mMessageClickedHandler);
		
		final Button addButton = findViewById(R.id.custom_games_add_button);
		addButton.setOnClickListener(this);
		
		LinearLayout layout = findViewById(R.id.custom_games_layout);
		
		TextView tv = findViewById(R.id.custom_games_label);
		tv.setTextColor(getResources().getColor(theme > 1 ? R.color.white : R.color.black));

		BitmapDrawable drawable = new BitmapDrawable(getResources(), bgBitmap);
		layout.setBackgroundDrawable(drawable);
		
		addButton.setTextColor(getResources().getColor(theme > 1 ? R.color.white : R.color.black));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// On return, for example from Game, any open selection is closed, because updateListView
		// replaces every row view.
		if (mActionMode != null) {
			mActionMode.finish();
		}
		
		updateListView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// c is non-null here, because onCreate already ran updateListView.
		c.close();
		dbHelper.close();
		recycle();
	}
	
	private void updateListView() {
		// A fresh query each time, so resets, removals and puzzles added elsewhere show up on
		// return. The previous list's cursor is closed first.
		if (c != null) c.close();
		c = dbHelper.selectAllCustomPuzzles();
		
		adapter = new CustomCursorAdapter(context, R.layout.custom_row, c, new String[]{}, new int[]{}, 0);
		listView.setAdapter(adapter);
		listView.invalidate();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.custom_games_add_button:
			Intent intent = new Intent(this, NewCustom.class);
			
			intent.putExtra(NewCustom.LIST_OPEN, true);
			
			getSharedPreferences("temp", MODE_PRIVATE).edit().putString("tempDiagram", "").apply();
			
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}
	
	public void loadBitmaps(int theme) {
		// Any theme value outside 0 to 2 leaves bgBitmap null, and recycle then skips it.
		if (theme == 0)
			bgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.old_paper_bg);
		else if (theme == 1)
			bgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.paper_bg);
		else if (theme == 2)
			bgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.black_bg);
	}
	
	public void recycle() {
		if (bgBitmap != null)
			bgBitmap.recycle();
	}
}

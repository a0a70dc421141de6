/*
 * Fills custom_row views from rows of the custom-puzzle table with the name, a solved icon, the
 * elapsed time and the row id. Columns are read by position and follow the custom table's declared
 * order from select *: 0 _id, 1 name, 4 status, 6 time. The text colour is chosen once from the
 * "theme" preference when the adapter is built.
 */
package torremex.sudoku.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import torremex.sudoku.R;
import torremex.sudoku.Utils;

public class CustomCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private Cursor cursor;
	private int theme;
	private int color;
	
	public CustomCursorAdapter(Context context, int template, Cursor c, String[] from,
			int[] to, int flags) {
		// Auto-requery is off; CustomGames builds a new adapter over a fresh cursor each time the
		// list must change.
		super(context, c, false);
		cursor = c;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The theme is stored as a string. Values above 1 are the dark theme and get white text;
		// all others get black.
		theme = Integer.parseInt(prefs.getString("theme", "0"));
		
		color = context.getResources().getColor(theme > 1 ? R.color.white : R.color.black);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.custom_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView nameTV = view.findViewById(R.id.custom_row_name_textview);
		ImageView ok = view.findViewById(R.id.custom_row_ok_icon);
		TextView timeTV = view.findViewById(R.id.custom_row_time_textview);
		TextView idTV = view.findViewById(R.id.custom_row_id);
		
		nameTV.setText(cursor.getString(1));
		// Status 2 is the solved code used by DatabaseHelper.updateCustomPuzzle. INVISIBLE keeps
		// the icon's space, so the row layout does not shift.
		ok.setVisibility(cursor.getInt(4) == 2 ? View.VISIBLE : View.INVISIBLE);
		timeTV.setText(Utils.timeToString(cursor.getLong(6)));
		// CustomGames reads this text back from the selected row to find the puzzle to play, reset
		// or remove.
		idTV.setText(String.valueOf(cursor.getInt(0)));
	
		nameTV.setTextColor(color);
		timeTV.setTextColor(color);
		idTV.setTextColor(color);
	}

}

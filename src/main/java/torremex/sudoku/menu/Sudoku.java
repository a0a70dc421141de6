/*
 * Runs the main menu: it reads the theme and whether an unfinished game exists, shows a
 * SudokuView, prepares the database and may offer a one-time rating dialog. The view calls the
 * public methods here to open other activities. State passes through SharedPreferences: "game"
 * holds finished, isCustom, customId and firstTime, and "temp" holds tempDiagram. onResume
 * re-reads the theme and the continue flag, since other activities may change them while this one
 * is paused.
 */
package torremex.sudoku.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.Locale;

import torremex.sudoku.DatabaseHelper;
import torremex.sudoku.R;
import torremex.sudoku.SudokuApplication;
import torremex.sudoku.Utils;
import torremex.sudoku.game.Game;
import torremex.sudoku.solver.Solver;
import torremex.sudoku.statistics.Statistics;

public class Sudoku extends Activity {

	/**
	 * True when the "game" preferences show an unfinished game; re-read on every resume.
	 */
	public boolean continueButton;
	public int theme;

	public SudokuApplication sudokuApp;
    private SudokuView view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Must run before continueButton is read, so that on a first launch "finished" is already
        // forced to true.
        clearContinue();

        SharedPreferences continueG = getSharedPreferences("game", Context.MODE_PRIVATE);
        continueButton = !continueG.getBoolean("finished", true);
		
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
		theme = Integer.parseInt(prefs.getString("theme", "0"));
        sudokuApp = (SudokuApplication)getApplicationContext();

        sudokuApp.initializeInterstitial();
        view = new SudokuView(this, Locale.getDefault().getLanguage().equals("ru"));
		setContentView(view);


        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // The database is created, opened, given its custom table and closed, in that order; any
        // IOException ends the app with an Error.
        try {
            dbHelper.createDataBase();
            dbHelper.openDataBase();
            dbHelper.createCustomTable();
            dbHelper.close();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        dialog();
	}

	public void settings() {
		Intent intent = new Intent(Sudoku.this, PreferencesActivity.class);
		startActivity(intent);
	}

    public void solver() {
        Intent intent = new Intent(Sudoku.this, Solver.class);

        SharedPreferences temp = getSharedPreferences("temp", Context.MODE_PRIVATE);
        // Same reset of tempDiagram that NewGameMenu performs before opening NewCustom.
        temp.edit().putString("tempDiagram", "").apply();

        startActivity(intent);
    }

	@Override
	protected void onResume() {
		super.onResume();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);

		int oldTheme = theme;
		theme = Integer.parseInt(prefs.getString("theme", "0"));

		// Only a changed theme reloads the bitmaps: the old ones are recycled first, then
		// initialize rebuilds what depends on them.
		if (oldTheme != theme) {
			view.recycle();
			view.loadBitmaps(theme);
            view.initialize();
		}
        // Dimensions are always marked stale so the view recomputes its layout on the next draw.
        view.dimensionsSet = false;
		view.invalidate();

        SharedPreferences continueG = getSharedPreferences("game", Context.MODE_PRIVATE);
        continueButton = !continueG.getBoolean("finished", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        view.recycle();
    }

	public void startNewGameMenu() {
		Intent intent = new Intent(Sudoku.this, NewGameMenu.class);
		startActivity(intent);
	}

	public void continueGame() {
        Intent intent = new Intent(Sudoku.this, Game.class);
        // A custom game is resumed by its stored id, defaulting to -10 if none is stored;
        // otherwise the difficulty extra carries diff_cont.
        if (getSharedPreferences("game", Context.MODE_PRIVATE)
                .getBoolean("isCustom", false)) {
            intent.putExtra(Game.CUSTOM_ID,
                    getSharedPreferences("game", Context.MODE_PRIVATE)
                            .getInt("customId", -10));
        } else {
            intent.putExtra(Game.difficulty, Game.diff_cont);
        }
        SharedPreferences cont = getSharedPreferences("game", Context.MODE_PRIVATE);
        cont.edit().putBoolean("firstTime", true).apply();
        startActivity(intent);
	}

	public void statistics() {
		Intent intent = new Intent(Sudoku.this, Statistics.class);
        startActivity(intent);
	}

	private void dialog() {
		SharedPreferences timePref =
				getSharedPreferences("stats", Context.MODE_PRIVATE);
        long time = timePref.getLong("timeoverall", 0);

		SharedPreferences pref =
				getSharedPreferences("showed", Context.MODE_PRIVATE);
		boolean showed = pref.getBoolean("showed", false);

		// The prompt appears only when the "timeoverall" statistic exceeds 1800000 and the prompt
		// has not been shown before.
		if (!showed && time > 1800000) {
            Utils.buildDialog(this, R.string.rate_app_message_am, R.string.rate_app_title,
                    R.string.rate_positive, R.string.rate_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=torremex.sudoku"));
                    startActivity(intent);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
			// The flag is written as soon as the dialog is shown, so the dialog never reappears,
			// whichever button is pressed or if it is dismissed.
			getSharedPreferences("showed", Context.MODE_PRIVATE).edit().putBoolean("showed", true).apply();
		}
	}
	
	public void pro() {
		Intent intent = new Intent(Sudoku.this, Pro.class);
		startActivity(intent);
	}

    private void clearContinue() {
        // "cleared" makes this a one-time step: the first run marks any game as finished, and
        // later runs leave "finished" as other activities wrote it.
        boolean cleared = getSharedPreferences("game", Context.MODE_PRIVATE).getBoolean("cleared",
                false);
        if (!cleared) {
            SharedPreferences.Editor editor = getSharedPreferences("game", Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean("finished", true);
            editor.putBoolean("cleared", true);
            editor.apply();
        }

    }
}

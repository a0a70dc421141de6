/*
 * Hosts the new-game menu drawn by NewGameMenuView, which calls back into startNewGameDialog,
 * showCustomGames or addNewCustomGame when a label is tapped. Each of these paths launches another
 * activity and then finishes this one. The view reads theme and sudokuApp from this activity, so
 * onCreate sets both before it constructs the view.
 */
package torremex.sudoku.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Locale;

import torremex.sudoku.R;
import torremex.sudoku.SudokuApplication;
import torremex.sudoku.custom.CustomGames;
import torremex.sudoku.custom.NewCustom;
import torremex.sudoku.game.Game;

public class NewGameMenu extends Activity {

    /**
     * Theme index parsed from the string preference "theme", defaulting to 0; the view picks its
     * background and text colour from it.
     */
    int theme;

    SudokuApplication sudokuApp;
    NewGameMenuView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        theme = Integer.parseInt(prefs.getString("theme", "0"));

        sudokuApp = (SudokuApplication)getApplicationContext();

        // The view is told whether the device language is Russian, which makes it keep the default
        // typeface and use a smaller title size.
        view = new NewGameMenuView(this, Locale.getDefault().getLanguage().equals("ru"));
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the background bitmap that the view decoded when it was built.
        view.recycle();
    }


    public void startNewGameDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.difficulty_title)
                .setItems(R.array.difficulty,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface,
                                                int i) {
                                // i is the position tapped in the difficulty array and is passed
                                // on unchanged as the difficulty extra.
                                startGame(i);
                            }
                        }).show();
    }

    private void startGame(int i) {
        // Start game here...
        Intent intent = new Intent(NewGameMenu.this, Game.class);
        intent.putExtra(Game.difficulty, i);

        SharedPreferences cont = getSharedPreferences("game", Context.MODE_PRIVATE);
        // "firstTime" is set in the "game" preferences before Game starts, the same flag that
        // Sudoku.continueGame sets.
        cont.edit().putBoolean("firstTime", true).apply();
        startActivity(intent);
        this.finish();
    }

    public void showCustomGames() {
        Intent intent = new Intent(NewGameMenu.this, CustomGames.class);
        startActivity(intent);
        this.finish();
    }

    public void addNewCustomGame() {
        Intent intent = new Intent(NewGameMenu.this, NewCustom.class);
        intent.putExtra(NewCustom.LIST_OPEN, false);

        SharedPreferences temp = getSharedPreferences("temp", Context.MODE_PRIVATE);
        // Resets tempDiagram in the "temp" preferences before NewCustom opens, as Sudoku.solver
        // does before opening Solver.
        temp.edit().putString("tempDiagram", "").apply();

        startActivity(intent);
        this.finish();
    }

}

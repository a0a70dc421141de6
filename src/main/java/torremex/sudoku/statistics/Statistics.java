/*
 * Shows saved play statistics. onCreate reads the theme from the default preferences, builds
 * display strings from the private "stats" preferences, then hands itself to a StatisticsView that
 * draws them. The view reads theme, sudokuApp, overallFinished, overallTime and list from these
 * public fields, so they must be filled before the view is constructed. list holds five strings
 * per difficulty in a fixed order, which the view reads as i * 5 + k.
 */
package torremex.sudoku.statistics;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import torremex.sudoku.R;
import torremex.sudoku.SudokuApplication;
import torremex.sudoku.Utils;

public class Statistics extends Activity {
    public SudokuApplication sudokuApp;
    public int theme;
    private StatisticsView view;
    public List<String> list = new ArrayList<String>();
    public String overallFinished, overallTime;

    /**
     * Key suffixes per difficulty, in the same order as the names in stats(). Keys are built as
     * "count", "time" or "best" plus a suffix.
     */
    public String[] diffTable = new String[]{"ve", "e", "m", "h", "vh", "ex"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme preference is stored as a string, so a non-integer value makes parseInt throw.
        theme = Integer.parseInt(settings.getString("theme", "0"));

        sudokuApp = (SudokuApplication) getApplicationContext();

        stats();

        view = new StatisticsView(this, Locale.getDefault().getLanguage().equals("ru"));
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the view's background bitmap, which cannot be drawn afterwards.
        view.recycle();
    }

    private void stats() {
        // Check user overall stats
        overallFinished = getString(R.string.total_games_finished) + " " + getSharedPreferences("stats", MODE_PRIVATE).getInt("countoverall", 0);
        overallTime = getString(R.string.total_time_played) + " " + Utils.timeToString(getSharedPreferences("stats", MODE_PRIVATE).getLong("timeoverall", 0));

        int[] difficulty = new int[]{R.string.very_easy, R.string.easy, R.string.medium, R.string.hard, R.string.very_hard, R.string.extreme};

        // Add difficulty stats
        for (int i = 0; i < 6; i++) {
            list.add(getString(difficulty[i]));
            list.add(getString(R.string.games_finished) + " " + String.valueOf(getSharedPreferences("stats", MODE_PRIVATE).getInt("count" + diffTable[i], 0)));
            list.add(getString(R.string.time_played) + " " + Utils.timeToString(getSharedPreferences("stats", MODE_PRIVATE).getLong("time" + (diffTable[i]), 0)));
            // Average is total time over count, with count defaulting to 1 when the key is absent;
            // for example, time 600000 and count 4 give 150000.
            list.add(getString(R.string.average_time) + " " + Utils.timeToString(getSharedPreferences("stats", MODE_PRIVATE).getLong("time" + (diffTable[i]), 0) / getSharedPreferences("stats", MODE_PRIVATE).getInt("count" + (diffTable[i]), 1)));
            list.add(getString(R.string.best_time) + " " + Utils.timeToString(getSharedPreferences("stats", MODE_PRIVATE).getLong("best" + (diffTable[i]), 0)));
        }
    }
}

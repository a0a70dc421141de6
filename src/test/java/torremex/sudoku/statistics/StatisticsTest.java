/*
 * Seeds the "stats" shared preferences and checks how the Statistics screen formats them. It also
 * checks how the settings screen exports and imports them. Counts are stored as ints and times as
 * longs in milliseconds, under keys ending in a level suffix or "overall". The export test reads
 * the code from the export dialog's EditText, clears the stats, and feeds the code back through
 * the import dialog.
 */
package torremex.sudoku.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

import torremex.sudoku.R;
import torremex.sudoku.TestUtil;
import torremex.sudoku.menu.PreferencesActivity;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final SharedPreferences stats = RuntimeEnvironment.getApplication().getSharedPreferences("stats", 0);

    /** Medium and Extreme played, Very easy and the rest not. */
    private void played() {
        // 600000 ms over 3 games is 10:00 in total; the 95000 ms best is 1:35. Extreme's 1260000
        // ms is 21:00, and the overall 1860000 ms is 31:00.
        stats.edit().putInt("countm", 3).putLong("timem", 600000).putLong("bestm", 95000)
                .putInt("countex", 1).putLong("timeex", 1260000).putLong("bestex", 1260000)
                .putInt("countoverall", 4).putLong("timeoverall", 1860000).commit();
    }

    @Test
    public void screenShowsOverallAndPerLevelFigures() {
        played();
        TestUtil.startApp();
        Statistics screen = Robolectric.buildActivity(Statistics.class).setup().get();
        assertEquals("Games finished: 4", screen.overallFinished);
        assertEquals("Time played: 31:00", screen.overallTime);
        // Each level takes five list entries: name, games finished, time played, average and best.
        // Medium is the third level, so its entries start at index 10.
        int medium = 2 * 5;
        assertEquals(screen.getString(R.string.medium), screen.list.get(medium));
        assertEquals("Games finished: 3", screen.list.get(medium + 1));
        assertEquals("Time played: 10:00", screen.list.get(medium + 2));
        // The average is 600000 / 3 = 200000 ms, which is 3:20.
        assertEquals("Average time: 3:20", screen.list.get(medium + 3));
        assertEquals("Best time: 1:35", screen.list.get(medium + 4));
        // Index 1 is the first level's finished count, which was never seeded, so it reads 0.
        assertEquals("Games finished: 0", screen.list.get(1));
    }

    private PreferencesActivity settings;

    private AlertDialog click(String key) {
        android.preference.Preference p = settings.findPreference(key);
        // The preference's click listener is called directly, and the dialog it opened is then
        // fetched.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void importCode(String code) {
        ((EditText) shadowOf(click("import")).getView()).setText(code);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void exportThenImportInSettingsRestoresEveryFigureAndRefusesAnAlteredCode() {
        played();
        // Copying into a TreeMap makes the later comparison depend only on keys and values.
        Map<String, ?> before = new TreeMap<>(stats.getAll());
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        String code = ((EditText) shadowOf(click("export")).getView()).getText().toString();

        stats.edit().clear().commit();
        importCode(code);
        assertEquals(settings.getString(R.string.import_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(before, new TreeMap<>(stats.getAll()));

        stats.edit().clear().commit();
        char last = code.charAt(code.length() - 1);
        // Only the last character is changed, with 9 wrapping to 0, so exactly one character
        // differs and the import must reject the code.
        importCode(code.substring(0, code.length() - 1) + (last == '9' ? '0' : (char) (last + 1)));
        assertEquals(settings.getString(R.string.import_err), ShadowToast.getTextOfLatestToast());
        importCode("not a code");
        assertEquals(settings.getString(R.string.import_err), ShadowToast.getTextOfLatestToast());
        // Neither failed import may have written any figure.
        assertTrue(stats.getAll().isEmpty());
    }
}

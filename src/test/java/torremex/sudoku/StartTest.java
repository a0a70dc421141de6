/*
 * Robolectric tests of the launcher menu and of two screens it reaches, driven by the canvas taps
 * in TestUtil. Each test starts the launcher activity, and the assertions show that this loads the
 * fonts and copies the puzzle database. Menu labels are found by fractions of the view height in
 * elevenths, and each tap is checked against the intent recorded as the next activity started. The
 * rate-dialog test relies on the "stats" shared preferences persisting between starts within one
 * test, so the order of its three starts matters.
 */
package torremex.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import torremex.sudoku.menu.NewGameMenu;
import torremex.sudoku.menu.PreferencesActivity;
import torremex.sudoku.menu.Pro;
import torremex.sudoku.menu.Sudoku;
import torremex.sudoku.solver.Solver;
import torremex.sudoku.statistics.Statistics;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsFontsAndDatabaseAndTheMenuOpensNewGame() {
        Sudoku sudoku = TestUtil.startApp();

        SudokuApplication app = (SudokuApplication) sudoku.getApplication();
        assertNotNull(app.getFont());
        assertNotNull(app.getPromoFont());

        // Opens the copied database file directly and read-only, so the checks see what the app
        // stored on disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(sudoku.getDatabasePath("database_sudoku4").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select count(*) from puzzle", null);
        c.moveToFirst();
        // The copy holds exactly 300 puzzles.
        assertEquals(300, c.getInt(0));
        c.close();
        // sqlite_master lists every table, so a count of 1 means the "custom" table for typed
        // puzzles was created.
        c = db.rawQuery("select count(*) from sqlite_master where name = 'custom'", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        db.close();

        // A first start has no saved game, so the resume flag is false.
        assertFalse(sudoku.continueButton);
        View menu = TestUtil.screen(sudoku);
        TestUtil.draw(menu);
        // Resume is grey with no game left, so a touch on it opens nothing.
        TestUtil.tap(menu, 0.5f, 3.25f / 11);
        // nextStarted returns null when no activity was started since the last call, which proves
        // the grey label did nothing.
        assertNull(TestUtil.nextStarted(sudoku));
        // 4.6 elevenths of the height lands on the New game label.
        TestUtil.tap(menu, 0.5f, 4.6f / 11);
        assertEquals(NewGameMenu.class.getName(), TestUtil.nextStarted(sudoku).getComponent().getClassName());
    }

    @Test
    public void everyMenuLabelOpensItsScreen() {
        Sudoku sudoku = TestUtil.startApp();
        View menu = TestUtil.screen(sudoku);
        Class<?>[] screens = {Solver.class, PreferencesActivity.class, Statistics.class, Pro.class};
        for (int i = 0; i < screens.length; i++) {
            // Labels sit 1.33 elevenths apart, starting at 5.9. For example, i = 2 taps at (5.9 +
            // 2.66) / 11 ≈ 0.778 of the height, which must open Statistics. The array order must
            // match the labels from top to bottom.
            TestUtil.tap(menu, 0.5f, (5.9f + 1.33f * i) / 11);
            assertEquals(screens[i].getName(), TestUtil.nextStarted(sudoku).getComponent().getClassName());
        }
    }

    @Test
    public void proPictureOpensTheStorePageOfThePaidEdition() {
        // The Pro screen is built on its own. A tap at its centre must land on its picture view.
        Pro pro = Robolectric.buildActivity(Pro.class).setup().get();
        TestUtil.tap(TestUtil.screen(pro), 0.5f, 0.5f);
        Intent store = TestUtil.nextStarted(pro);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=torremex.sudoku.pro", store.getDataString());
        // Pro finishes itself after starting the store intent.
        assertTrue(pro.isFinishing());
    }

    @Test
    public void rateDialogShowsOnceAfterHalfAnHourOfPlay() {
        // Writes straight into the "stats" file the app reads. 1800000 ms is exactly thirty
        // minutes.
        SharedPreferences stats = RuntimeEnvironment.getApplication().getSharedPreferences("stats", 0);
        stats.edit().putLong("timeoverall", 1800000).commit();
        TestUtil.startApp();
        // At exactly thirty minutes no dialog appears, so play time must be strictly greater than
        // that.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One more millisecond crosses the threshold.
        stats.edit().putLong("timeoverall", 1800001).commit();
        Sudoku sudoku = TestUtil.startApp();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store page of the free edition, whose id has no ".pro"
        // suffix.
        assertEquals("https://play.google.com/store/apps/details?id=torremex.sudoku", TestUtil.nextStarted(sudoku).getDataString());

        // Clears the recorded dialog so the next check sees only what the third start shows.
        ShadowAlertDialog.reset();
        TestUtil.startApp();
        // Once the prompt has been answered, later starts stay silent even though play time is
        // still over thirty minutes.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

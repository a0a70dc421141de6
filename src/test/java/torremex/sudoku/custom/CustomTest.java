/*
 * Robolectric tests of user-entered puzzles. A puzzle is typed into NewCustom, saved under a name,
 * shown in CustomGames, then played, reset, removed and finished. typePuzzle copies one stored
 * puzzle and its solution from DatabaseHelper into the puzzle and solution fields, and later
 * assertions compare against these. stored reads the custom table back, and act selects the first
 * list row and runs one item of its action-mode menu through the private mActionMode field. Each
 * test builds its own chain of activities from the intents that the previous screen recorded.
 */
package torremex.sudoku.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import torremex.sudoku.DatabaseHelper;
import torremex.sudoku.R;
import torremex.sudoku.TestUtil;
import torremex.sudoku.game.Game;
import torremex.sudoku.menu.NewGameMenu;

@RunWith(RobolectricTestRunner.class)
public class CustomTest {

    /**
     * Set by typePuzzle, so each test calls it before reading them. Each is 81 digits read row by
     * row, with '0' for an empty cell.
     */
    private String puzzle, solution;

    /** Main menu, New game, "add custom game", then the givens of a database puzzle typed in. */
    private NewCustom typePuzzle() {
        TestUtil.startApp();
        NewGameMenu menu = Robolectric.buildActivity(NewGameMenu.class).setup().get();
        // 9.15 elevenths of the height is the "add custom game" label.
        TestUtil.tap(TestUtil.screen(menu), 0.5f, 9.15f / 11);
        NewCustom custom = Robolectric.buildActivity(NewCustom.class, TestUtil.nextStarted(menu)).setup().get();
        DatabaseHelper db = new DatabaseHelper(custom);
        db.openDataBase();
        // Columns 3 and 4 of this row hold the givens and the solution as 81-digit strings.
        Cursor c = db.getPuzzle(0, 1);
        puzzle = c.getString(3);
        solution = c.getString(4);
        db.close();
        // Index i maps to column i % 9 and row i / 9. For example, i = 20 is column 2, row 2.
        for (int i = 0; i < 81; i++)
            if (puzzle.charAt(i) != '0') {
                TestUtil.tapCell(custom.newCustomView, i % 9, i / 9);
                // Digits 1 to 9 become 0 to 8 and fill a 3-by-3 pad. Digit 8 gives d = 7, which is
                // column 1, row 2.
                int d = puzzle.charAt(i) - '1';
                TestUtil.tapButton(custom.newCustomView, d % 3, d / 3);
            }
        return custom;
    }

    /** Saves the typed puzzle under a name; returns the intent the screen started. */
    private Intent save(NewCustom custom, String name) {
        // Pad slot at column 3, row 1 is save.
        TestUtil.tapButton(custom.newCustomView, 3, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The name dialog cannot be dismissed by cancelling, and OK starts disabled.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) shadowOf(dialog).getView()).setText(name);
        // Typing a name enables OK.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // A successful save starts the list screen. The test returns that intent so callers can
        // open it.
        return TestUtil.nextStarted(custom);
    }

    private static Cursor stored(android.content.Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.openDataBase();
        // Columns as these tests use them: 1 name, 2 givens, 3 solution, 4 seconds taken, 5 the
        // board as last played, 6 a value that a reset sets to zero.
        return db.selectAllCustomPuzzles();
    }

    private static View row(CustomGames list) {
        ListView view = list.findViewById(R.id.custom_list);
        // The Robolectric ListView creates no row views until populateItems runs, and only the
        // first row is used.
        shadowOf(view).populateItems();
        return view.getChildAt(0);
    }

    private static void act(CustomGames list, int item) {
        View row = row(list);
        ((ListView) list.findViewById(R.id.custom_list)).performItemClick(row, 0, 0);
        TestUtil.<ActionMode>field(list, "mActionMode").getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void typedPuzzleIsSolvedNamedAndStored() {
        NewCustom custom = typePuzzle();
        Intent next = save(custom, "Mine");
        assertEquals(CustomGames.class.getName(), next.getComponent().getClassName());
        // The entry screen finishes once the puzzle is saved.
        assertTrue(custom.isFinishing());
        Cursor c = stored(custom);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Mine", c.getString(1));
        assertEquals(puzzle, c.getString(2));
        assertEquals(solution, c.getString(3));
    }

    @Test
    public void saveRefusesConflictsAndCancelTakesTheSolversDigitsBack() {
        NewCustom custom = typePuzzle();
        // The first empty cell of the typed puzzle.
        int empty = puzzle.indexOf('0');
        TestUtil.tapCell(custom.newCustomView, empty % 9, empty / 9);
        // Keeps the digits given in that cell's row, with zeros dropped. The first of them is
        // certain to clash.
        String row = puzzle.substring(empty / 9 * 9, empty / 9 * 9 + 9).replace("0", "");
        int d = row.charAt(0) - '0'; // given elsewhere in the same row
        TestUtil.tapButton(custom.newCustomView, (d - 1) % 3, (d - 1) / 3);
        TestUtil.tapButton(custom.newCustomView, 3, 1);
        // The clash makes save show the solver error toast, and no name dialog opens.
        assertEquals(custom.getString(R.string.solver_err), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Pad slot at column 3, row 2 is erase and clears the clashing digit.
        TestUtil.tapButton(custom.newCustomView, 3, 2); // erase
        TestUtil.tapButton(custom.newCustomView, 3, 1);
        TestUtil.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the name dialog leaves the cell empty again. puzzle is indexed [column][row].
        assertEquals(0, custom.puzzle[empty % 9][empty / 9].getValue());
        save(custom, "Again");
        // Only the later save added a row, and the refused attempt stored nothing.
        assertEquals(1, stored(custom).getCount());
    }

    @Test
    public void listedPuzzlePlaysResetsAndRemoves() {
        Intent open = save(typePuzzle(), "Mine");
        ActivityController<CustomGames> screen = Robolectric.buildActivity(CustomGames.class, open).setup();
        CustomGames list = screen.get();
        // Keeps the cursor the list showed before play, to check later that it was replaced.
        Cursor shown = TestUtil.field(list, "c");
        View row = row(list);
        assertEquals("Mine", ((TextView) row.findViewById(R.id.custom_row_name_textview)).getText().toString());
        // An unplayed puzzle shows zero time and hides the solved icon.
        assertEquals("0:00", ((TextView) row.findViewById(R.id.custom_row_time_textview)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.custom_row_ok_icon).getVisibility());

        act(list, R.id.custom_games_menu_play);
        // Pauses the list as the game opens, matching the real lifecycle, so that resume runs
        // later.
        screen.pause();
        Intent playIntent = TestUtil.nextStarted(list);
        ActivityController<Game> play = Robolectric.buildActivity(Game.class, playIntent).setup();
        Game game = play.get();
        for (int i = 0; i < 81; i++)
            assertEquals(puzzle.charAt(i) - '0', game.puzzle[i % 9][i / 9].getValue());
        int empty = puzzle.indexOf('0');
        TestUtil.tapCell(game.gameview, empty % 9, empty / 9);
        // In the game layout, pad column 1, row 0 enters digit 1.
        TestUtil.tapButton(game.gameview, 1, 0);
        // Moves the main looper clock forward 2.5 seconds so the game timer runs and the move is
        // kept.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        play.pause().stop().destroy();
        screen.resume();
        // On resume the list closed its old cursor.
        assertTrue(shown.isClosed());
        SharedPreferences saved = list.getSharedPreferences("game", 0);
        assertTrue(saved.getBoolean("isCustom", false));
        // The game's saved state records a custom puzzle that is not finished.
        assertFalse(saved.getBoolean("finished", true));

        act(list, R.id.custom_games_menu_reset);
        Cursor c = stored(list);
        c.moveToFirst();
        // Column 5 differs from the givens because the digit typed during play was saved.
        assertFalse(puzzle.equals(c.getString(5)));
        // A reset takes effect only after it is confirmed. Then column 5 holds the givens again
        // and column 6 is zero.
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        c = stored(list);
        c.moveToFirst();
        assertEquals(puzzle, c.getString(5));
        assertEquals(0, c.getLong(6));

        act(list, R.id.custom_games_menu_remove);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored(list).getCount());
        // Removing the puzzle that the saved game uses marks the saved game as finished.
        assertTrue(saved.getBoolean("finished", false));
        // Asked to play the removed puzzle, the game screen closes at once.
        saved.edit().putBoolean("firstTime", true).commit();
        assertTrue(Robolectric.buildActivity(Game.class, playIntent).create().get().isFinishing());
    }

    @Test
    public void finishedCustomGameShowsItsTimeWithTheTimerOffAndIsMarkedSolved() {
        Intent open = save(typePuzzle(), "Mine");
        CustomGames list = Robolectric.buildActivity(CustomGames.class, open).setup().get();
        // The timer setting is turned off, but the time is still counted and shown when the game
        // finishes.
        PreferenceManager.getDefaultSharedPreferences(list).edit().putBoolean("timer", false).commit();
        act(list, R.id.custom_games_menu_play);
        Game game = Robolectric.buildActivity(Game.class, TestUtil.nextStarted(list)).setup().get();
        // 2.5 seconds pass before any digit is typed.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 81; i++)
            if (puzzle.charAt(i) == '0') {
                TestUtil.tapCell(game.gameview, i % 9, i / 9);
                int d = solution.charAt(i) - '1';
                // In game layout, pad columns 1 to 3 carry the digits. Digit 6 gives d = 5, which
                // is column 3, row 1.
                TestUtil.tapButton(game.gameview, 1 + d % 3, d / 3);
            }
        assertTrue(game.finished);
        // 2.5 seconds display as 0:02, so part seconds are dropped.
        assertEquals("0:02", game.stringTime);
        Cursor c = stored(list);
        c.moveToFirst();
        // Column 4 stores the 2 seconds. A list built afresh then shows the solved icon.
        assertEquals(2, c.getInt(4));
        list = Robolectric.buildActivity(CustomGames.class).setup().get();
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.custom_row_ok_icon).getVisibility());
    }
}

/*
 * Robolectric tests that drive a Game activity through TestUtil taps and key events, then check
 * cells, digit counts, button states, the timer and the stored solution. The helpers read the
 * solution from Game's private fullPuzzleString field, which is row-major, and read cells from
 * game.puzzle, which is indexed [x][y]. Digit buttons sit on a 3-wide pad. As the tests use them,
 * column 4 holds notes mode and the eraser, and column 0 holds undo and redo. Each test starts its
 * own game with TestUtil.newGame and a level number.
 */
package torremex.sudoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import torremex.sudoku.DatabaseHelper;
import torremex.sudoku.TestUtil;
import torremex.sudoku.Utils;
import torremex.sudoku.solver.solver.ErrorCheck;
import torremex.sudoku.solver.solver.SolverResult;
import torremex.sudoku.solver.solver.SolverResultStatus;
import torremex.sudoku.solver.solver.SudokuSolver;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** The solution digit of cell (x, y), read as Game reads it. */
    static int solution(Game game, int x, int y) {
        String full = TestUtil.field(game, "fullPuzzleString");
        // The string is row-major, so cell (x, y) sits at index y*9+x; cell (2, 1), for example,
        // is index 11. Subtracting '0' turns the digit character into its int value.
        return full.charAt(y * 9 + x) - '0';
    }

    /** The first empty cell, as {x, y}. */
    static int[] empty(Game game) {
        // The scan goes row by row, so it returns the empty cell with the lowest y, then the
        // lowest x. It throws if the board has no empty cell.
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                if (game.puzzle[x][y].getValue() == 0) return new int[]{x, y};
        throw new AssertionError("no empty cell");
    }

    /** A digit given elsewhere in row y. */
    static int givenInRow(Game game, int y) {
        for (int x = 0; x < 9; x++)
            if (!game.puzzle[x][y].changeable) return game.puzzle[x][y].getValue();
        throw new AssertionError("no given in row");
    }

    static void digit(Game game, int d) {
        // The digit pad starts at column 1. Digit d goes to column 1+(d-1)%3 and row (d-1)/3, so 5
        // is at (2, 1) and 9 is at (3, 2).
        TestUtil.tapButton(game.gameview, 1 + (d - 1) % 3, (d - 1) / 3);
    }

    @Test
    public void newGameAtALevelShowsAPuzzleOfThatLevelWithItsSolution() {
        Game game = TestUtil.newGame(3).get();

        // The id of the level-3 game is read from the activity's own preferences under
        // "3ostatniaGra". The default is -1 if the key is missing.
        int id = game.getPreferences(0).getInt("3ostatniaGra", -1);
        DatabaseHelper db = new DatabaseHelper(game);
        db.openDataBase();
        // Column 3 of the stored puzzle row is taken as that puzzle's givens string.
        String stored = db.getPuzzle(3, id).getString(3);
        db.close();
        int givens = 0;
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++)
                if (!game.puzzle[x][y].changeable) {
                    givens++;
                    assertEquals(solution(game, x, y), game.puzzle[x][y].getValue());
                }
        // Removing every '0' leaves one character per given, so the length must equal the number
        // of unchangeable cells on the board.
        assertEquals(stored.replace("0", "").length(), givens);
        String full = TestUtil.field(game, "fullPuzzleString");
        assertFalse(full.contains("0"));
        assertFalse(ErrorCheck.hasErrors(Utils.stringToArray(full)));
    }

    @Test
    public void cellThenDigitPlacesCountsHighlightsConflictsAndTimes() {
        Game game = TestUtil.newGame(0).get();
        int[] c = empty(game);
        int d = solution(game, c[0], c[1]);
        // count[d-1] tallies the placements of digit d, so placing d must raise it by exactly one.
        int before = game.count[d - 1];

        TestUtil.tapCell(game.gameview, c[0], c[1]);
        digit(game, d);
        assertEquals(d, game.puzzle[c[0]][c[1]].getValue());
        assertEquals(before + 1, game.count[d - 1]);
        assertFalse(game.puzzle[c[0]][c[1]].error);

        // The cell is still selected, so this overwrites it with a digit given elsewhere in its
        // row, and the cell must be flagged as an error.
        digit(game, givenInRow(game, c[1]));
        assertTrue(game.puzzle[c[0]][c[1]].error);

        // Advancing the main looper by 3.5 seconds lets the one-second timer tick three times,
        // which gives "0:03".
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("0:03", game.stringTime);
    }

    @Test
    public void notesEraserUndoAndRedo() {
        Game game = TestUtil.newGame(0).get();
        int[] c = empty(game);
        int d = solution(game, c[0], c[1]);
        TestUtil.tapCell(game.gameview, c[0], c[1]);

        TestUtil.tapButton(game.gameview, 4, 1); // notes mode
        digit(game, 4);
        digit(game, 7);
        // In notes mode the cell's type flag turns true, and numbers[d-1] records each note, so
        // notes 4 and 7 set indexes 3 and 6.
        assertTrue(game.puzzle[c[0]][c[1]].type);
        assertTrue(game.puzzle[c[0]][c[1]].numbers[3] && game.puzzle[c[0]][c[1]].numbers[6]);
        TestUtil.tapButton(game.gameview, 4, 2); // eraser
        assertFalse(game.puzzle[c[0]][c[1]].type);

        TestUtil.tapButton(game.gameview, 4, 1); // back to digits
        digit(game, d);
        TestUtil.tapButton(game.gameview, 4, 2);
        assertEquals(0, game.puzzle[c[0]][c[1]].getValue());
        // Undo reverses the erase and brings back d. Redo then applies the erase again.
        TestUtil.tapButton(game.gameview, 0, 1); // undo
        assertEquals(d, game.puzzle[c[0]][c[1]].getValue());
        TestUtil.tapButton(game.gameview, 0, 2); // redo
        assertEquals(0, game.puzzle[c[0]][c[1]].getValue());
        // The Del key erases the same way, into the history.
        game.onKeyDown(KeyEvent.KEYCODE_0 + d, null);
        game.onKeyDown(KeyEvent.KEYCODE_DEL, null);
        TestUtil.tapButton(game.gameview, 0, 1);
        assertEquals(d, game.puzzle[c[0]][c[1]].getValue());
    }

    @Test
    public void sudokuSolverFillsASparseGridAndAcceptsAFullOne() {
        String sparse = "000000040030000000400000000000060000000000000000000000000003000000800007080000000";
        int[][] grid = Utils.stringToArray(sparse);
        SolverResult r = SudokuSolver.solve(grid);
        assertEquals(SolverResultStatus.SUCCESS, r.getSolverResultStatus());
        String full = Utils.arrayToString(r.getDiagram());
        assertFalse(full.contains("0"));
        assertFalse(ErrorCheck.hasErrors(r.getDiagram()));
        // Every nonzero given must stay unchanged at the same index in the solved grid.
        for (int i = 0; i < 81; i++)
            if (sparse.charAt(i) != '0') assertEquals(sparse.charAt(i), full.charAt(i));
        // A complete grid with no conflicts must still return SUCCESS when it is solved again.
        assertEquals(SolverResultStatus.SUCCESS, SudokuSolver.solve(Utils.stringToArray(full)).getSolverResultStatus());
    }

    @Test
    public void digitThenCellsInInputTypeOne() {
        // The preference is committed before the game is created, so Game starts in the mode where
        // a digit is chosen first and cells are tapped after.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("input_type", "1").commit();
        Game game = TestUtil.newGame(0).get();
        int[] c = empty(game);
        int d = solution(game, c[0], c[1]);

        digit(game, d);
        // After the digit tap, the button state of digit d, buttons[d-1], must read 2.
        assertEquals(2, game.buttons[d - 1]);
        TestUtil.tapCell(game.gameview, c[0], c[1]);
        assertEquals(d, game.puzzle[c[0]][c[1]].getValue());
        // Tapping the chosen digit again drops it, so a cell tap places nothing.
        digit(game, d);
        // Cell c now holds d, so empty() returns a different cell.
        int[] next = empty(game);
        TestUtil.tapCell(game.gameview, next[0], next[1]);
        assertEquals(0, game.puzzle[next[0]][next[1]].getValue());
    }

    @Test
    public void keyboardAndDpadMoveAndPlace() {
        Game game = TestUtil.newGame(0).get();
        // Up as the very first key wraps to the last row and column.
        game.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        TestUtil.draw(game.gameview);
        assertEquals(8, game.selx);
        assertEquals(8, game.sely);
        // From (8, 8), moving right and moving down each wrap to 0, so the selection ends at (0,
        // 0).
        game.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        game.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        assertEquals(0, game.selx);
        assertEquals(0, game.sely);

        int[] c = empty(game);
        // The cell is selected directly on the view rather than by moving the selection with keys.
        game.gameview.selected(c[0], c[1], true);
        game.onKeyDown(KeyEvent.KEYCODE_5, null);
        assertEquals(5, game.puzzle[c[0]][c[1]].getValue());
        game.onKeyDown(KeyEvent.KEYCODE_SPACE, null);
        assertEquals(0, game.puzzle[c[0]][c[1]].getValue());
        assertNotEquals(0, game.buttons[9]);
    }
}

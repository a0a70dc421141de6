/*
 * Drives the Solver screen, opened from the main menu's Solve label, by tapping cells and keypad
 * buttons through TestUtil. Entered digits are held in solver.puzzle, indexed [x][y]. As the tests
 * use them, keypad column 3 holds Clear, Solve and erase. One test enters GRID, recreates the
 * activity, then solves. The other checks the two refusal toasts and the Clear confirmation.
 */
package torremex.sudoku.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import torremex.sudoku.R;
import torremex.sudoku.TestUtil;
import torremex.sudoku.menu.Sudoku;
import torremex.sudoku.solver.solver.ErrorCheck;

@RunWith(RobolectricTestRunner.class)
public class SolverTest {

    /** Givens by column, as the solver saves them; solving it takes guesses. */
    static final String GRID = "090003006000046790700029080070000000083000050000000907900002800307000040840000010";

    static ActivityController<Solver> open() {
        Sudoku sudoku = TestUtil.startApp();
        // The tap lands at half the width and 5.9/11 of the height. The intent it starts is then
        // built into the Solver activity.
        TestUtil.tap(TestUtil.screen(sudoku), 0.5f, 5.9f / 11); // the Solve label
        return Robolectric.buildActivity(Solver.class, TestUtil.nextStarted(sudoku)).setup();
    }

    static void enter(View view, int x, int y, int digit) {
        TestUtil.tapCell(view, x, y);
        // Unlike Game's pad, this one starts at column 0: digit d sits at column (d-1)%3 and row
        // (d-1)/3.
        TestUtil.tapButton(view, (digit - 1) % 3, (digit - 1) / 3);
    }

    @Test
    public void solveFillsTheGridKeepingItsGivensAfterTheScreenIsRecreated() {
        ActivityController<Solver> screen = open();
        for (int i = 0; i < 81; i++)
            if (GRID.charAt(i) != '0') enter(screen.get().solverView, i / 9, i % 9, GRID.charAt(i) - '0');
        // Recreating destroys and rebuilds the activity, so the entered digits must come back from
        // saved state before Solve is pressed.
        Solver solver = screen.recreate().get();

        TestUtil.tapButton(solver.solverView, 3, 1); // Solve
        int[][] grid = new int[9][9];
        for (int i = 0; i < 81; i++) {
            grid[i / 9][i % 9] = solver.puzzle[i / 9][i % 9].getValue();
            assertNotEquals(0, grid[i / 9][i % 9]);
            if (GRID.charAt(i) != '0') assertEquals(GRID.charAt(i) - '0', grid[i / 9][i % 9]);
        }
        assertFalse(ErrorCheck.hasErrors(grid));
        // Solving the full grid again succeeds without a message.
        TestUtil.tapButton(solver.solverView, 3, 1);
        // Solving the grid again must raise no toast at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void conflictsAndNoSolutionAreRefusedAndClearAsksFirst() {
        Solver solver = open().get();
        enter(solver.solverView, 0, 0, 5);
        enter(solver.solverView, 1, 0, 5);
        TestUtil.tapButton(solver.solverView, 3, 1);
        // Two 5s in row 0 conflict, so Solve refuses with the solver_err message.
        assertEquals(solver.getString(R.string.solver_err), ShadowToast.getTextOfLatestToast());

        TestUtil.tapCell(solver.solverView, 1, 0);
        TestUtil.tapButton(solver.solverView, 3, 2); // erase
        // With the 5 at column 0, row 0 becomes 5,2,3,4,1,6,7,8 across columns 0 to 7, so only 9
        // is missing there.
        for (int x = 1; x < 8; x++) enter(solver.solverView, x, 0, x == 4 ? 1 : x + 1);
        enter(solver.solverView, 8, 1, 9); // row 0 needs its 9 in column 8, which has one
        TestUtil.tapButton(solver.solverView, 3, 1);
        // The grid has no conflict, yet no solution exists, so the other message, solver_wrong,
        // appears.
        assertEquals(solver.getString(R.string.solver_wrong), ShadowToast.getTextOfLatestToast());

        TestUtil.tapButton(solver.solverView, 3, 0); // Clear
        // Clear only asks for confirmation; the grid stays untouched until the positive button is
        // clicked.
        assertEquals(5, solver.puzzle[0][0].getValue());
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 81; i++) assertEquals(0, solver.puzzle[i / 9][i % 9].getValue());
    }
}

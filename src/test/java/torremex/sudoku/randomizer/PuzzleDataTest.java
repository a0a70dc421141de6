/*
 * Tests the shipped puzzle database and the diagram transformers against SudokuSolver and
 * ErrorCheck. The database test opens the asset file read-only from the source tree. It walks the
 * rows by difficulty, then id, and compares each solver result with the stored full grid. The
 * transformer test uses one fixed complete grid and checks index mappings, round trips, and that
 * each transform gives a different valid grid.
 */
package torremex.sudoku.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import torremex.sudoku.Utils;
import torremex.sudoku.randomizer.transform.DiagramTransformer;
import torremex.sudoku.randomizer.transform.FlipHorizontallyTransformer;
import torremex.sudoku.randomizer.transform.FlipVerticallyTransformer;
import torremex.sudoku.randomizer.transform.Rotate180Transformer;
import torremex.sudoku.randomizer.transform.RotateLeftTransformer;
import torremex.sudoku.randomizer.transform.RotateRightFlipHorizontallyTransformer;
import torremex.sudoku.randomizer.transform.RotateRightFlipVerticallyTransformer;
import torremex.sudoku.randomizer.transform.RotateRightTransformer;
import torremex.sudoku.solver.solver.ErrorCheck;
import torremex.sudoku.solver.solver.SolverResult;
import torremex.sudoku.solver.solver.SolverResultStatus;
import torremex.sudoku.solver.solver.SudokuSolver;

@RunWith(RobolectricTestRunner.class)
public class PuzzleDataTest {

    static boolean valid(String grid) {
        // A grid counts as valid only if it has no zero and ErrorCheck finds no conflict.
        return !grid.contains("0") && !ErrorCheck.hasErrors(Utils.stringToArray(grid));
    }

    @Test
    public void everyShippedPuzzleSolvesToItsStoredSolutionWithFewerGivensPerLevel() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase("src/main/assets/database_sudoku4", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select difficulty, id, puzzle, puzzle_full from puzzle order by difficulty, id", null);
        // 300 rows are expected: six levels of 50 puzzles each.
        assertEquals(300, c.getCount());
        int[] givens = new int[6];
        for (int i = 0; c.moveToNext(); i++) {
            // Because the rows are sorted, row i belongs to level i/50 and has id i%50+1; row 51,
            // for example, is level 1 with id 2.
            assertEquals(i / 50, c.getInt(0));
            assertEquals(i % 50 + 1, c.getInt(1));
            SolverResult r = SudokuSolver.solve(Utils.stringToArray(c.getString(2)));
            assertEquals(SolverResultStatus.SUCCESS, r.getSolverResultStatus());
            assertEquals(c.getString(3), Utils.arrayToString(r.getDiagram()));
            // The givens of each puzzle are added to its level's total.
            givens[i / 50] += c.getString(2).replace("0", "").length();
        }
        db.close();
        // Each level must have strictly fewer givens in total than the level before it.
        for (int level = 1; level < 6; level++) assertTrue(givens[level] < givens[level - 1]);
    }

    @Test
    public void transformersKeepASolutionValidAndTurnTheRightWay() throws Exception {
        String solution = "534678912672195348198342567859761423426853791713924856961537284287419635345286179";
        RotateRightTransformer right = new RotateRightTransformer();
        String turned = right.transform(solution);
        // Turning right moves index 0 (row 0, column 0) to index 8 (row 0, column 8).
        assertEquals(solution.charAt(0), turned.charAt(8)); // top left goes to top right
        // Three more right turns make four in all, which must bring back the original grid.
        assertEquals(solution, right.transform(right.transform(right.transform(turned))));
        assertEquals(solution, new RotateLeftTransformer().transform(turned));
        // A horizontal flip mirrors the columns and sends index 0 to 8. A vertical flip mirrors
        // the rows and sends index 0 to 72, which is row 8, column 0.
        assertEquals(solution.charAt(0), new FlipHorizontallyTransformer().transform(solution).charAt(8));
        assertEquals(solution.charAt(0), new FlipVerticallyTransformer().transform(solution).charAt(72));

        List<DiagramTransformer> all = Arrays.asList(new FlipHorizontallyTransformer(), new FlipVerticallyTransformer(),
                new Rotate180Transformer(), new RotateLeftTransformer(), new RotateRightTransformer(),
                new RotateRightFlipHorizontallyTransformer(), new RotateRightFlipVerticallyTransformer());
        for (DiagramTransformer t : all) {
            String out = t.transform(solution);
            assertTrue(valid(out));
            assertFalse(out.equals(solution));
        }
        // Renumbering the digits and then applying a random transform must still give a valid
        // grid.
        assertTrue(valid(DiagramRandomizer.randomizeDiagram(new DiagramNumbersRandomizer(solution).randomize())));
    }
}

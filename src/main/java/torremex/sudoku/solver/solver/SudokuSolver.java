/*
 * Public entry point: a grid with a duplicate in any row, column or box is returned as ERRORS
 * along with the same input array. Otherwise each digit is converted to a tile and the grid is
 * handed to Solver.
 */
package torremex.sudoku.solver.solver;

public class SudokuSolver
{
    private SudokuSolver()
    {
    }


    public static SolverResult solve(int[][] diagram)
    {
        SolverResult result;
        if(ErrorCheck.hasErrors(diagram))
        {
            result = new SolverResult(SolverResultStatus.ERRORS, diagram);
        }
        else
        {
            SolverTile[][] tiles = prepareTiles(diagram);
            Solver solver = new Solver(tiles);
            result = solver.solve();
        }
        return result;
    }


    private static SolverTile[][] prepareTiles(int[][] diagram)
    {
        SolverTile[][] tiles = new SolverTile[9][9];
        for(int i = 0; i < 9; i++)
        {
            for(int j = 0; j < 9; j++)
            {
                tiles[i][j] = new SolverTile(diagram[i][j]);
            }
        }
        return tiles;
    }
}

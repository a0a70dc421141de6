/*
 * Pairs a solve outcome with a plain digit grid; the tile constructor extracts each tile's value
 * into a new array, while the int constructor keeps the array it is given.
 */
package torremex.sudoku.solver.solver;

public class SolverResult
{
    private SolverResultStatus solverResultStatus;
    private int[][] diagram;


    public SolverResult(SolverResultStatus solverResultStatus, int[][] diagram)
    {
        this.solverResultStatus = solverResultStatus;
        this.diagram = diagram;
    }


    public SolverResult(SolverResultStatus solverResultStatus, SolverTile[][] tiles)
    {
        this.solverResultStatus = solverResultStatus;
        this.diagram = new int[9][9];
        for(int i = 0; i < 9; i++)
        {
            for(int j = 0; j < 9; j++)
            {
                // 0 here means the tile was left empty.
                diagram[i][j] = tiles[i][j].getValue();
            }
        }
    }


    public SolverResultStatus getSolverResultStatus()
    {
        return solverResultStatus;
    }


    public int[][] getDiagram()
    {
        return diagram;
    }
}

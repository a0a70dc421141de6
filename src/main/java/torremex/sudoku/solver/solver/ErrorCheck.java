/*
 * Validates a 9x9 grid of digits, where 0 marks an empty cell. It checks every cell for a repeat
 * of its own nonzero value in its column, row or 3x3 box, and the first conflict found ends the
 * scan with true.
 */
package torremex.sudoku.solver.solver;

public class ErrorCheck
{
    public static boolean hasErrors(int[][] diagram)
    {
        for(int i = 0; i < 9; i++)
        {
            for(int j = 0; j < 9; j++)
            {
                if(hasErrors(i, j, diagram))
                    return true;
            }
        }
        return false;
    }


    /**
     * Box bounds come from integer division: cell (4,7) scans rows 3 to 5 and columns 6 to 8,
     * skipping itself.
     */
    private static boolean hasErrors(int i, int j, int[][] diagram)
    {
        int k;
        for(k = 0; k < 9; k++)
        {
            if (diagram[i][j] == diagram[k][j] && diagram[i][j] != 0 && k != i)
                return true;
        }

        for(k = 0; k < 9; k++)
        {
            if (diagram[i][j] == diagram[i][k] && diagram[i][j] != 0 && k != j)
                return true;
        }

        for(k = (i/3)*3; k < (i/3)*3 + 3; k++)
        {
            for(int l = (j/3)*3; l < (j/3)*3 + 3; l++)
            {
                if (diagram[i][j] == diagram[k][l] && diagram[i][j] != 0 && !(k == i && l == j))
                    return true;
            }
        }

        return false;
    }
}

/*
 * Solves a grid of tiles by alternating deduction with guessing. Each round scans rows, then
 * columns, then boxes for a digit that fits only one tile of that unit, places it and refreshes
 * every tile's candidates; rounds repeat until one places nothing. If the grid is still open, the
 * empty tile with the fewest candidates is tried with each candidate in turn through a recursive
 * call on the same grid, which is restored from a copy after a failed attempt. Vars carries the
 * grid, filled count and progress flag for one call.
 */
package torremex.sudoku.solver.solver;

class Solver
{
    /**
     * The caller's grid; the deduction passes write placed values straight into these tiles.
     */
    private SolverTile[][] puzzle;


    public Solver(SolverTile[][] puzzle)
    {
        this.puzzle = puzzle;
    }


    public SolverResult solve()
    {
        return solve(puzzle);
    }


    private SolverResult solve(SolverTile[][] diagram)
    {
        // Starting with the flag set makes the loop run at least once; the filled count is
        // recounted because a recursive call receives a grid already partly filled by earlier
        // guesses.
        Vars vars = new Vars(true, countFilled(diagram), diagram);
        // Candidates must be pruned against the placed digits before the unit scans rely on them.
        possibilities(diagram);
        SolverResult result;
        // Each pass that placed a digit (putNewValue sets the flag) earns another round, and a
        // round with no placement ends the loop; the scans return early on a contradiction or a
        // full grid.
        while(vars.isNew())
        {
            vars.setNew(false);
            if((result = processRows(vars)) != null)
                return result;
            if((result = processColumns(vars)) != null)
                return result;
            if((result = processSquares(vars)) != null)
                return result;
        }
        // A grid that is already full needs no guess.
        if(vars.isComplete())
            return success(diagram);
        // No more forced values: guess on the empty tile with the fewest candidates
        SolverTile[][] backupDiagram = getArrayCopy(diagram);
        // Starting at 10 guarantees the first empty tile replaces it, since a tile has at most 9
        // candidates; ties keep the earliest tile in row order.
        int min = 10;
        int x = 0;
        int y = 0;
        for(int i = 0; i < 9; i++)
        {
            for(int j = 0; j < 9; j++)
            {
                if(diagram[i][j].getValue() == 0)
                {
                    if(diagram[i][j].getPossibilitiesCount() < min)
                    {
                        min = diagram[i][j].getPossibilitiesCount();
                        x = i;
                        y = j;
                    }
                }
            }
        }
        // v is a candidate index, so index 4 tries digit 5.
        for(int v = 0; v < 9; v++)
        {
            if(diagram[x][y].getPossibilities()[v])
            {
                diagram[x][y].setValueAndFalsePossibilities(v + 1);
                // The recursive call mutates this same grid, so on failure the next line swaps in
                // a fresh copy of the pre-guess state; because each retry copies again, the backup
                // itself is never altered.
                SolverResult r = solve(diagram);
                if(SolverResultStatus.SUCCESS.equals(r.getSolverResultStatus()))
                {
                    return success(r.getDiagram());
                }
                else
                {
                    diagram = getArrayCopy(backupDiagram);
                }
            }
        }
        // Reached when every candidate of the chosen tile led to a failed result, or the tile had
        // none.
        return cantSolve(diagram);
    }


    /**
     * Called only at the start of solve; later placements are tracked through
     * Vars.incrementFilled.
     */
    private int countFilled(SolverTile[][] diagram)
    {
        int filled = 0;
        for(int i = 0; i < 9; i++)
        {
            for(int j = 0; j < 9; j++)
            {
                if(diagram[i][j].getValue() != 0)
                    filled++;
            }
        }
        return filled;
    }


    /**
     * Only removes candidates, never restores them: each placed digit is cleared from its tile's
     * row, column and box, then every cached count is recomputed because the direct array writes
     * leave it stale.
     */
    private void possibilities(SolverTile[][] diagram)
    {
        for(int i = 0; i < 9; i++)
        {
            for(int j = 0; j < 9; j++)
            {
                checkPossibleValuesForTile(i, j, diagram);
            }
        }

        for(int i = 0; i < 9; i++)
        {
            for(int j = 0; j < 9; j++)
            {
                diagram[i][j].calculatePossibilitiesCount();
            }
        }
    }


    private void checkPossibleValuesForTile(int i, int j, SolverTile[][] diagram)
    {
        if(diagram[i][j].getValue() != 0)
        {
            for(int n = 0; n < 9; n++)
            {
                // Digit d clears index d-1; the placed tile's own flags are already all false from
                // setValueAndFalsePossibilities or its constructor.
                diagram[n][j].getPossibilities()[diagram[i][j].getValue() - 1] = false;
                diagram[i][n].getPossibilities()[diagram[i][j].getValue() - 1] = false;
            }

            for(int k = (i/3)*3; k < (i/3)*3 + 3; k++)
            {
                for(int l = (j/3)*3; l < (j/3)*3 + 3; l++)
                {
                    diagram[k][l].getPossibilities()[diagram[i][j].getValue() - 1] = false;
                }
            }
        }
    }


    private SolverResult success(SolverTile[][] diagram)
    {
        return new SolverResult(SolverResultStatus.SUCCESS, diagram);
    }


    private SolverResult success(int[][] diagram)
    {
        return new SolverResult(SolverResultStatus.SUCCESS, diagram);
    }


    private SolverResult cantSolve(SolverTile[][] diagram)
    {
        return new SolverResult(SolverResultStatus.CANT_SOLVE, diagram);
    }


    /**
     * value is a 0-based index, so value 2 writes digit 3; the full candidate refresh runs at once
     * so the rest of the current scan sees the new constraint.
     */
    private void putNewValue(int i, int j, int value, Vars vars)
    {
        vars.getDiagram()[i][j].setValueAndFalsePossibilities(value + 1);
        possibilities(vars.getDiagram());
        vars.incrementFilled();
        vars.setNew(true);
    }


    /**
     * For each digit and row, looks for a hidden single: if the digit is absent from the row and
     * exactly one tile still allows it, that tile gets it; if no tile allows it, the grid is
     * contradictory. null means no verdict yet.
     */
    private SolverResult processRows(Vars vars)
    {
        for(int value = 0; value < 9; value++)
        {
            for(int i = 0; i < 9; i++)
            {
                boolean isValueInRow = false;
                int possibleTilesCount = 0;
                int x = -1;
                int y = -1;
                // Finding the digit already placed breaks off the scan, and the partial count is
                // then ignored.
                for(int j = 0; j < 9; j++)
                {
                    if(vars.getDiagram()[i][j].getValue() == (value + 1))
                    {
                        isValueInRow = true;
                        break;
                    }
                    if(vars.getDiagram()[i][j].getPossibilities()[value])
                    {
                        possibleTilesCount++;
                        x = i;
                        y = j;
                    }
                }

                if(!isValueInRow)
                {
                    if(possibleTilesCount == 0)
                    {
                        return cantSolve(vars.getDiagram());
                    }
                    else if(possibleTilesCount == 1)
                    {
                        putNewValue(x, y, value, vars);
                        if(vars.isComplete())
                        {
                            return success(vars.getDiagram());
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Same hidden-single rule as processRows, applied down each column with i as the row.
     */
    private SolverResult processColumns(Vars vars)
    {
        for(int value = 0; value < 9; value++)
        {
            for(int j = 0; j < 9; j++)
            {
                boolean isValueInColumn = false;
                int possibleTilesCount = 0;
                int x = -1;
                int y = -1;
                for(int i = 0; i < 9; i++)
                {
                    if(vars.getDiagram()[i][j].getValue() == (value + 1))
                    {
                        isValueInColumn = true;
                        break;
                    }
                    if(vars.getDiagram()[i][j].getPossibilities()[value])
                    {
                        possibleTilesCount++;
                        x = i;
                        y = j;
                    }
                }
                if(!isValueInColumn)
                {
                    if(possibleTilesCount == 0)
                    {
                        return cantSolve(vars.getDiagram());
                    }
                    else if(possibleTilesCount == 1)
                    {
                        putNewValue(x, y, value, vars);
                        if(vars.isComplete())
                        {
                            return success(vars.getDiagram());
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Same rule per 3x3 box: box index s covers rows (s%3)*3 to +2 and columns (s/3)*3 to +2, so
     * box 5 spans rows 6-8 and columns 3-5.
     */
    private SolverResult processSquares(Vars vars)
    {
        for(int value = 0; value < 9; value++)
        {
            for(int square = 0; square < 9; square++)
            {
                boolean isValueInSquare = false;
                int possibleTilesCount = 0;
                int x = -1;
                int y = -1;
                for(int i = (square % 3)*3; i < (square % 3)*3 + 3; i++)
                {
                    for(int j = (square / 3)*3; j < (square / 3)*3 + 3; j++)
                    {
                        if(vars.getDiagram()[i][j].getValue() == (value + 1))
                        {
                            isValueInSquare = true;
                            break;
                        }
                        if(vars.getDiagram()[i][j].getPossibilities()[value])
                        {
                            possibleTilesCount++;
                            x = i;
                            y = j;
                        }
                    }
                }
                if(!isValueInSquare)
                {
                    if(possibleTilesCount == 0)
                    {
                        return cantSolve(vars.getDiagram());
                    }
                    else if(possibleTilesCount == 1)
                    {
                        putNewValue(x, y, value, vars);
                        if(vars.isComplete())
                        {
                            return success(vars.getDiagram());
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Builds new tiles whose candidate arrays the SolverTile constructor copies, so changes to the
     * copy don't reach src.
     */
    private SolverTile[][] getArrayCopy(SolverTile[][] src)
    {
        SolverTile[][] dst = new SolverTile[9][9];
        for(int i = 0; i < 9; i++)
        {
            for(int j = 0; j < 9; j++)
            {
                dst[i][j] = new SolverTile(src[i][j].getValue(), src[i][j].getPossibilities());
            }
        }
        return dst;
    }


    /**
     * Per-call state of solve: the grid being worked on, how many of its 81 tiles hold a value,
     * and whether the last pass placed anything.
     */
    private class Vars
    {
        private boolean isNew;
        private int filled;
        private SolverTile[][] diagram;


        public Vars(boolean isNew, int filled, SolverTile[][] diagram)
        {
            this.isNew = isNew;
            this.filled = filled;
            this.diagram = diagram;
        }


        public void incrementFilled()
        {
            filled++;
        }


        /**
         * Completion is judged from the running count, not by rescanning the grid.
         */
        public boolean isComplete()
        {
            return (filled == 81);
        }


        public boolean isNew()
        {
            return isNew;
        }


        public void setNew(boolean aNew)
        {
            isNew = aNew;
        }


        public SolverTile[][] getDiagram()
        {
            return diagram;
        }


        public void setDiagram(SolverTile[][] diagram)
        {
            this.diagram = diagram;
        }
    }
}

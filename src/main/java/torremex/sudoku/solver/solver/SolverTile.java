/*
 * One cell of the solving grid: its digit, with 0 for empty; a flag per digit 1 to 9 that stays
 * true while the digit can still go here; and a cached count of true flags. Callers must refresh
 * that count with calculatePossibilitiesCount after editing the array returned by
 * getPossibilities.
 */
package torremex.sudoku.solver.solver;

import java.util.Arrays;

class SolverTile
{
    private int value = 0;
    private boolean[] possibilities = new boolean[9];
    private int possibilitiesCount = 0;


    public SolverTile(int value)
    {
        this.value = value;
        // An empty tile starts with all nine digits allowed; a given tile allows none.
        Arrays.fill(possibilities, value == 0);
        possibilitiesCount = 9;
    }


    public SolverTile(int value, boolean[] possibilities)
    {
        this.value = value;
        System.arraycopy(possibilities, 0, this.possibilities, 0, 9);
        calculatePossibilitiesCount();
    }


    public void calculatePossibilitiesCount()
    {
        possibilitiesCount = 0;
        for(int i = 0; i < 9; i++)
        {
            if(possibilities[i]) possibilitiesCount++;
        }
    }


    public void setValueAndFalsePossibilities(int value)
    {
        this.value = value;
        if(value != 0)
        {
            Arrays.fill(possibilities, false);
            possibilitiesCount = 0;
        }
    }


    public int getValue()
    {
        return value;
    }


    public void setValue(int value)
    {
        this.value = value;
    }


    public boolean[] getPossibilities()
    {
        return possibilities;
    }


    public int getPossibilitiesCount()
    {
        return possibilitiesCount;
    }
}

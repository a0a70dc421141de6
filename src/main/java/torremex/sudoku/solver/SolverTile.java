/*
 * One grid square for the solver: its digit (0 when empty), a conflict flag, and nine candidate
 * flags, with possibles counting them.
 */
package torremex.sudoku.solver;

public class SolverTile {
    public boolean[] possible = new boolean[9];
    private int value = 0;
    public boolean error = false;
    public int possibles = 9;

    public SolverTile() {
        for (int i = 0; i < 9; i++)
            possible[i] = true;
    }

    /**
     * Passing true also clears every candidate and sets possibles to zero.
     */
    public void setTile(int value, boolean possible) {
        this.value = value;
        if (possible) {
            for (int i = 0; i < 9; i++)
                this.possible[i] = false;
            possibles = 0;
        }
    }

    public int getValue() {
        return value;
    }

    public void clear() {
        value = 0;
    }
}

/*
 * Outcome of a solve: solved, no solution reached, or invalid input.
 */
package torremex.sudoku.solver.solver;

public enum SolverResultStatus
{
    SUCCESS,
    CANT_SOLVE,
    ERRORS
}

/*
 * Holds an editable 9×9 Sudoku grid of SolverTile objects, shows it through a SolverView, and
 * fills it in on request. Digits come from on-screen buttons through selectedButton or from keys
 * through onKeyDown. Depending on the input_type preference, a digit either goes straight into the
 * tile at selx/sely or is held in selectedNumber for later placement. Edits through setTile and
 * the erase paths rerun searchError, which flags clashing tiles, and solving is refused while any
 * flag is set. The grid survives restarts as an 81-character digit string that onPause saves and
 * onCreate reads back.
 */
package torremex.sudoku.solver;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Locale;

import torremex.sudoku.R;
import torremex.sudoku.SudokuApplication;
import torremex.sudoku.Utils;

public class Solver extends Activity {

    public SudokuApplication sudokuApp;
    /**
     * Last toast shown; it is cancelled before a new one is made, so only the newest message stays
     * on screen.
     */
    private Toast toast;
    /**
     * Indexed as [selx][sely], with value 0 meaning empty; onCreate fills every entry before the
     * view is built.
     */
    public SolverTile[][] puzzle = new SolverTile[9][9];
    public SolverView solverView;
    public int selx = 0; // Selected coordinates
    public int sely = 0;
    /**
     * 0 puts a digit into the selected tile at once; any other value holds the digit in
     * selectedNumber first.
     */
    public int inputType;
    /**
     * -1 when nothing is held, 1 to 9 for a held digit, and 10 when erase is the held action.
     */
    public int selectedNumber = -1;
    /**
     * Per-button display state; updateButtons() sets 2 for the chosen one and 1 otherwise.
     */
    public int[] buttons = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public int theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Both preferences are stored as strings, so they are parsed here; a non-numeric value
        // would throw NumberFormatException.
        theme = Integer.parseInt(sp.getString("theme", "0"));
        inputType = Integer.parseInt(sp.getString("input_type", "0"));
        // The tiles must exist before SolverView is created and before loadFromString writes into
        // them.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                puzzle[i][j] = new SolverTile();
            }
        }
        sudokuApp = (SudokuApplication) getApplicationContext();
        // The second argument tells the view whether the default language is Russian.
        solverView = new SolverView(this, Locale.getDefault().getLanguage().equals("ru"));
        setContentView(solverView);
        solverView.setKeepScreenOn(screenOn());

        // An absent or empty saved string leaves the fresh empty grid. Any other string must hold
        // at least 81 characters for loadFromString.
        SharedPreferences temp = getSharedPreferences("temp", MODE_PRIVATE);
        String diagramString = temp.getString("tempDiagram", "");
        if (!"".equals(diagramString)) {
            loadFromString(diagramString);
        }
    }

    @Override
    protected void onPause() {
        // The grid is saved on every pause so that the next onCreate can restore it; apply()
        // writes in the background.
        SharedPreferences temp = getSharedPreferences("temp", MODE_PRIVATE);
        temp.edit().putString("tempDiagram", diagramToString()).apply();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        solverView.recycle();
    }

    /**
     * Empty tiles (value 0) show as an empty string, others as their digit.
     */
    public String getTileString(int x, int y) {
        return puzzle[x][y].getValue() == 0 ? "" : String.valueOf(puzzle[x][y].getValue());
    }

    /**
     * Recomputes every error flag from scratch. Each filled tile is compared with the rest of its
     * first-index line, its second-index line and its 3×3 box, and both tiles of any equal pair
     * are flagged. Empty tiles never match because the shared value must be non-zero.
     */
    private void searchError() {
        int x, y, i, j;

        // Flags are cleared first, so a conflict that the last edit removed no longer shows.
        for (x = 0; x < 9; x++)
            for (y = 0; y < 9; y++)
                puzzle[x][y].error = false;
        solverView.invalidate();
        for (x = 0; x < 9; x++)
            for (y = 0; y < 9; y++) {
                for (i = 0; i < 9; i++) {
                    if (i == x) continue;
                    if (puzzle[x][y].getValue() == puzzle[i][y].getValue() && puzzle[x][y].getValue() != 0) {
                        puzzle[x][y].error = true;
                        puzzle[i][y].error = true;
                        solverView.invalidate();
                    }
                }
                for (i = 0; i < 9; i++) {
                    if (i == y) continue;
                    if (puzzle[x][y].getValue() == puzzle[x][i].getValue() && puzzle[x][y].getValue() != 0) {
                        puzzle[x][y].error = true;
                        puzzle[x][i].error = true;
                        solverView.invalidate();
                    }
                }
                // x / 3 * 3 gives the start of the box, e.g. x = 4 → 3, so i runs from 3 to 5.
                for (i = x / 3 * 3; i < x / 3 * 3 + 3; i++)
                    for (j = y / 3 * 3; j < y / 3 * 3 + 3; j++) {
                        if (i == x && j == y) continue;
                        if (puzzle[x][y].getValue() == puzzle[i][j].getValue() && puzzle[x][y].getValue() != 0) {
                            puzzle[x][y].error = true;
                            puzzle[i][j].error = true;
                            solverView.invalidate();
                        }
                    }
            }
    }

    /**
     * setTile(0, true) empties each tile and clears its candidates. Error flags are reset directly
     * because searchError is not run here.
     */
    private void clearDiagram() {
        for (int i = 0; i < 9; i++)
            for (int j = 0; j < 9; j++) {
                puzzle[i][j].setTile(0, true);
                puzzle[i][j].error = false;
            }
        solverView.invalidate();
    }

    /**
     * Buttons 0 to 8 stand for digits 1 to 9, 9 solves, 10 erases, and 11 asks before clearing the
     * grid.
     */
    public void selectedButton(int btn) {
        if (btn < 9) {
            if (inputType == 0) setTile(btn + 1);
            else if (selectedNumber == btn + 1) {
                selectedNumber = -1;
                buttons[btn]--;
            } else {
                selectedNumber = btn + 1;
                buttons[btn]++;
            }
            updateButtons();
        } else switch (btn) {
            case 9: {
                // Any flagged tile blocks solving and shows solver_err.
                for (int i = 0; i < 9; i++)
                    for (int j = 0; j < 9; j++) {
                        if (puzzle[i][j].error) {
                            if (toast != null) toast.cancel();
                            toast = Toast.makeText(this, R.string.solver_err, Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                    }
                // solve fills puzzle in place; a false result shows solver_wrong and skips the
                // final redraw.
                if (!solve(puzzle)) {
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(this, R.string.solver_wrong, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                break;
            }
            case 10:
                // Mode 0 erases the selected tile now; the other mode makes erase (10) the held
                // action.
                if (inputType == 0) {
                    puzzle[selx][sely].clear();
                    searchError();
                } else {
                    selectedNumber = 10;
                    buttons[btn]++;
                    updateButtons();
                }
                break;
            case 11:
                // The grid is cleared only from the positive button; the negative one just
                // dismisses the dialog.
                Utils.buildDialog(Solver.this, R.string.clear_diagram, R.string.clear_solver,
                        R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                clearDiagram();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                break;
            default:
        }
        // Redraws after each handled button, which is how a solved grid appears.
        solverView.invalidate();
    }

    /**
     * Only indices 0 to 8 and 10 are written; 9 and 11 keep their values. For example,
     * selectedNumber 4 gives buttons[3] = 2 and every other digit button 1.
     */
    private void updateButtons() {
        for (int i = 0; i < 9; i++) {
            buttons[i] = i == selectedNumber - 1 ? 2 : 1;
        }
        buttons[10] = selectedNumber == 10 ? 2 : 1;
    }

    /**
     * Only ever strikes candidates and never sets one back to true, so solve resets the candidates
     * of empty tiles before calling it. For each placed digit d, it clears candidate d - 1 along
     * both lines through the tile and in its box. Example: value 5 at [4][7] clears possible[4] in
     * every [k][7], every [4][k] and box [3..5][6..8]. Afterwards it recounts possibles for every
     * tile.
     */
    private void possibilities() {
        int i, j, k, l;
        for (i = 0; i < 9; i++)
            for (j = 0; j < 9; j++) {
                if (puzzle[i][j].getValue() == 0) continue;

                for (k = 0; k < 9; k++)  //row & column
                {
                    puzzle[k][j].possible[puzzle[i][j].getValue() - 1] = false;
                    puzzle[i][k].possible[puzzle[i][j].getValue() - 1] = false;
                }
                for (k = i / 3 * 3; k < i / 3 * 3 + 3; k++)  //cell
                    for (l = j / 3 * 3; l < j / 3 * 3 + 3; l++)
                        puzzle[k][l].possible[puzzle[i][j].getValue() - 1] = false;
            }
        for (i = 0; i < 9; i++)
            for (j = 0; j < 9; j++) {
                puzzle[i][j].possibles = 0;
                for (k = 0; k < 9; k++)
                    if (puzzle[i][j].possible[k]) puzzle[i][j].possibles++;
            }
    }

    /**
     * Returns true once all 81 tiles hold digits. It returns false on a flagged tile, or when some
     * digit has no place left in a line or box. It changes the given grid and recurses on it when
     * it has to guess.
     */
    private boolean solve(SolverTile[][] puzzle) {
        int i, j, k, l, b, v[], m, n, mi, mj;
        boolean isValueInUnit, isNew;
        int set = 0;
        SolverTile[][] tempDiagram;

        v = new int[3];
        isNew = true;
        isValueInUnit = false;
        k = 0;
        set = 0;
        // set counts filled tiles; reaching 81 ends the search.
        for (i = 0; i < 9; i++) {
            for (j = 0; j < 9; j++) {
                if (puzzle[i][j].error) return false;
                if (puzzle[i][j].getValue() != 0) set++;
            }
        }
        // Empty tiles regain all nine candidates, since clear() leaves a tile's candidates as
        // setTile emptied them.
        for (i = 0; i < 9; i++)
            for (j = 0; j < 9; j++)
                for (k = 0; k < 9; k++)
                    if (puzzle[i][j].getValue() == 0)
                        puzzle[i][j].possible[k] = true;
        k = 0;
        possibilities();
        // Place digits that fit in only one tile of a line or box until nothing changes
        while (isNew) {
            isNew = false;
            for (l = 0; l < 9; l++)  // Lines with the first index fixed
            {
                for (i = 0; i < 9; i++) {
                    for (j = 0; j < 9; j++) {
                        // isValueInUnit notes that digit l + 1 is already placed in this line; k
                        // counts the tiles where it could still go.
                        if (puzzle[i][j].getValue() == l + 1) isValueInUnit = true;
                        if (puzzle[i][j].possible[l]) {
                            k++;
                            v[0] = i;
                            v[1] = j;
                        }
                    }
                    // With no candidate and the digit not yet placed, this line cannot hold it, so
                    // the current grid or guess is impossible.
                    if ((k == 0) && !isValueInUnit) return false;
                    // A single candidate forces the digit there. possibilities is rerun at once,
                    // so later scans see the reduced candidate sets.
                    if (k == 1) {
                        puzzle[v[0]][v[1]].setTile(l + 1, true);
                        possibilities();
                        set++;
                        isNew = true;
                        if (set == 81) {
                            solverView.invalidate();
                            return true;
                        }
                    }
                    isValueInUnit = false;
                    k = 0;
                }
            }
            for (l = 0; l < 9; l++)  // Lines with the second index fixed
            {
                for (j = 0; j < 9; j++) {
                    for (i = 0; i < 9; i++) {
                        if (puzzle[i][j].getValue() == l + 1) isValueInUnit = true;
                        if (puzzle[i][j].possible[l]) {
                            k++;
                            v[0] = i;
                            v[1] = j;
                        }
                    }
                    if ((k == 0) && !isValueInUnit) return false;
                    if (k == 1) {
                        puzzle[v[0]][v[1]].setTile(l + 1, true);
                        possibilities();
                        set++;
                        isNew = true;
                        if (set == 81) {
                            solverView.invalidate();
                            return true;
                        }
                    }
                    isValueInUnit = false;
                    k = 0;
                }
            }
            for (l = 0; l < 9; l++)  // Check cells
            {
                for (b = 0; b < 9; b++)  // cell 
                {
                    // Box b covers first indices b % 3 * 3 to +2 and second indices b / 3 * 3 to
                    // +2; e.g. b = 5 → [6..8][3..5].
                    for (i = b % 3 * 3; i < b % 3 * 3 + 3; i++) {
                        for (j = b / 3 * 3; j < b / 3 * 3 + 3; j++) {
                            if (puzzle[i][j].getValue() == l + 1) isValueInUnit = true;
                            if (puzzle[i][j].possible[l]) {
                                k++;
                                v[0] = i;
                                v[1] = j;
                            }
                        }
                    }
                    if ((k == 0) && !isValueInUnit) return false;
                    if (k == 1) {
                        puzzle[v[0]][v[1]].setTile(l + 1, true);
                        possibilities();
                        set++;
                        isNew = true;
                        if (set == 81) {
                            solverView.invalidate();
                            return true;
                        }
                    }
                    isValueInUnit = false;
                    k = 0;
                }
            }
        }
        // A grid that is already full needs no guess.
        if (set == 81) return true;
        // Guess on the empty tile with the fewest candidates, restoring the grid after each failed try
        tempDiagram = new SolverTile[9][9];
        // Values, flags and candidates are copied into new tiles, so the restore below is not
        // touched by what the recursion writes into puzzle.
        for (i = 0; i < 9; i++)
            for (j = 0; j < 9; j++) {
                tempDiagram[i][j] = new SolverTile();
                tempDiagram[i][j].setTile(puzzle[i][j].getValue(), true);
                tempDiagram[i][j].error = puzzle[i][j].error;
                tempDiagram[i][j].possibles = puzzle[i][j].possibles;
                System.arraycopy(puzzle[i][j].possible, 0, tempDiagram[i][j].possible, 0, 9);
            }
        mi = mj = 0;
        // m starts at 9 and the test is strict, so a tile is picked only with fewer than 9
        // candidates. With counts 3, 2, 2 the first tile having 2 wins.
        m = 9;
        for (i = 0; i < 9; i++)
            for (j = 0; j < 9; j++) {
                if (puzzle[i][j].getValue() != 0) continue;
                if (puzzle[i][j].possibles < m) {
                    m = puzzle[i][j].possibles;
                    mi = i;
                    mj = j;
                }
            }
        // Candidates are tried in ascending digit order. Each recursive call rescans from scratch,
        // including resetting the candidates of empty tiles.
        for (n = 0; n < 9; n++) {
            if (puzzle[mi][mj].possible[n]) {
                puzzle[mi][mj].setTile(n + 1, true);
                // On failure the whole grid is restored, not just the guessed tile, because the
                // recursion may have placed forced digits anywhere.
                if (solve(puzzle)) return true;
                else for (i = 0; i < 9; i++)
                    for (j = 0; j < 9; j++) {
                        puzzle[i][j].setTile(tempDiagram[i][j].getValue(), true);
                        puzzle[i][j].error = tempDiagram[i][j].error;
                        puzzle[i][j].possibles = tempDiagram[i][j].possibles;
                        System.arraycopy(tempDiagram[i][j].possible, 0,
                                puzzle[i][j].possible, 0, 9);
                    }
            }
        }
        // No candidate of the chosen tile led to a full grid.
        return false;
    }

    /**
     * Value 10 is the erase code used by the held-digit mode; 1 to 9 place that digit and clear
     * its candidates. Either way, conflicts are recomputed.
     */
    public void setTile(int value) {
        if (value == 10) puzzle[selx][sely].clear();
        else puzzle[selx][sely].setTile(value, true);
        searchError();
    }

    /**
     * Keeps the screen on by default when the preference was never set.
     */
    private boolean screenOn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("screenOn", true);
    }

    /**
     * Writes the tiles one first-index line after another, one character per tile for values 0 to
     * 9. A full pass gives 81 characters, with 0 for empty tiles.
     */
    private String diagramToString() {
        StringBuilder stringBuilder = new StringBuilder();
        int length = puzzle.length;
        for (SolverTile[] solverTiles : puzzle)
            for (int j = 0; j < length; j++) {
                stringBuilder.append(solverTiles[j].getValue());
            }
        return stringBuilder.toString();
    }

    /**
     * Reads characters in the order diagramToString wrote them, so '0' yields an empty tile. Error
     * flags are not recomputed here.
     */
    private void loadFromString(String string) {
        int i = 0;
        int length = puzzle.length;
        for (SolverTile[] solverTiles : puzzle)
            for (int j = 0; j < length; j++) {
                // true clears the candidates, as for any placed digit; solve() resets only empty
                // tiles.
                solverTiles[j].setTile(Character.getNumericValue(string.charAt(i++)), true);
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // retval stays true for handled keys; enter and unhandled keys also go to the default
        // handling.
        boolean retval = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Arrow keys pass the neighbouring coordinates in the first or second index to the
                // view, then give it focus back.
                solverView.selected(selx, sely - 1, true);
                solverView.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                solverView.selected(selx, sely + 1, true);
                solverView.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                solverView.selected(selx - 1, sely, true);
                solverView.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                solverView.selected(selx + 1, sely, true);
                solverView.requestFocus();
                break;
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_0:
                // Same split as button 10: mode 0 erases now, and the other mode holds erase as
                // the action.
                if (inputType == 0) {
                    puzzle[selx][sely].clear();
                    searchError();
                    solverView.invalidate();
                } else {
                    selectedNumber = 10;
                    solverView.invalidate();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // In held-digit mode, enter applies the held value to the selected tile, where 10
                // erases.
                if (inputType == 1 && selectedNumber > 0) setTile(selectedNumber);
                retval = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_1:
                // Number keys place the digit at once in mode 0; otherwise they only set
                // selectedNumber.
                if (inputType == 0) setTile(1);
                else selectedNumber = 1;
                break;
            case KeyEvent.KEYCODE_2:
                if (inputType == 0) setTile(2);
                else selectedNumber = 2;
                break;
            case KeyEvent.KEYCODE_3:
                if (inputType == 0) setTile(3);
                else selectedNumber = 3;
                break;
            case KeyEvent.KEYCODE_4:
                if (inputType == 0) setTile(4);
                else selectedNumber = 4;
                break;
            case KeyEvent.KEYCODE_5:
                if (inputType == 0) setTile(5);
                else selectedNumber = 5;
                break;
            case KeyEvent.KEYCODE_6:
                if (inputType == 0) setTile(6);
                else selectedNumber = 6;
                break;
            case KeyEvent.KEYCODE_7:
                if (inputType == 0) setTile(7);
                else selectedNumber = 7;
                break;
            case KeyEvent.KEYCODE_8:
                if (inputType == 0) setTile(8);
                else selectedNumber = 8;
                break;
            case KeyEvent.KEYCODE_9:
                if (inputType == 0) setTile(9);
                else selectedNumber = 9;
                break;
            default:
                retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }
}

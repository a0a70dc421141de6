package torremex.sudoku.game;

import java.util.Arrays;

/**
 * A single Sudoku cell. value 0 means empty, and numbers[d-1] holds the note for digit d.
 */
public class GameTile {

    // Array of numbers avaliable for this cell
    public boolean[] numbers = new boolean[9];
    private int value;
    public boolean changeable; // Whether this cell can be changed or not
    public boolean error; // Whether this cell is highlighted as an error or
    // not
    public boolean type; // False if tile type is solid color, true if tile
    // possible numbers
    public boolean wrong;

    public GameTile() {
        value = 0;
        changeable = true;
        error = false;
        type = false;
        wrong = false;
        Arrays.fill(numbers, false);
    }

    /**
     * Copies the notes into this tile's own array, so a numbers array longer than 9 throws. wrong
     * always starts false.
     */
    public GameTile(int value, boolean changeable, boolean error,
                    boolean type, boolean[] numbers) {
        this.value = value;
        this.changeable = changeable;
        this.error = error;
        this.type = type;
        this.wrong = false;
        System.arraycopy(numbers, 0, this.numbers, 0, numbers.length);
    }

    /**
     * Fixed tiles ignore this. Placing a value drops any notes, and the new changeable can lock
     * the tile.
     */
    public void setTile(int value, boolean changeable) {
        // If the value can be changed
        if (this.changeable) {
            if (this.type) {
                Arrays.fill(numbers, false);
                this.type = false;
            }
            this.wrong = false;
            this.value = value;
            this.changeable = changeable;
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * value must be 1 to 9. A placed value is first turned into a note, so toggling that same
     * digit leaves the cell blank. For example, with value 5, setNumbers(5) sets numbers[4] true
     * and then toggles it off.
     */
    public void setNumbers(int value) {
        if (this.changeable) {
            this.wrong = false;
            if (this.value != 0) {
                numbers[this.value - 1] = true;
                this.value = 0;
            }
            // Toggle the note for this number
            numbers[value - 1] = !numbers[value - 1];
            type = false;
            for (int i = 0; i < 9; i++) {
                if (numbers[i])
                    type = true;
            }
        }
    }

    /**
     * Removes the notes if the tile shows them, otherwise the value. wrong is reset even on fixed
     * tiles.
     */
    public void clear() {
        wrong = false;
        if (changeable) {
            if (type) {
                Arrays.fill(numbers, false);
                type = false;
            } else {
                value = 0;
            }
        }
    }

    public void clearNotes() {
        if (value == 0) {
            Arrays.fill(numbers, false);
            type = false;
        }
    }

    public void setNotes(boolean[] notes) {
        for (int i = 0; i < 9; i++) {
            numbers[i] = notes[i];
            if (notes[i]) {
                type = true;
            }
        }
    }

    public boolean isGenerateNotes() {
        return value == 0;
    }

}

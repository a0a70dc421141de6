/*
 * One cell of the custom grid. It holds its digit (0 is empty), whether it is a given (toDraw), a
 * duplicate flag, and the solver's nine candidate flags and their count.
 */
package torremex.sudoku.custom;

public class NewCustomTile {
	public boolean[] possible;
	private int value;
	public boolean error;
	public boolean toDraw;
	public int possibles;
	
	
	public NewCustomTile() {
		value = 0;
		error = false;
		toDraw = false;
		possibles = 9;
		possible = new boolean[9];
		for (int i=0; i<9; i++)
			possible[i] = true;
	}
	
	public void setTile(int number, boolean possible, boolean toDraw) {
		this.toDraw = toDraw;
		this.value = number;
		// With possible true the candidates are wiped. clear() resets only the value.
		if (possible) {
			for (int i=0; i<9; i++)
				this.possible[i] = false;
			possibles = 0;
		}
	}
	
	public int getValue() {
	    return this.value;
	}
	
	public void clear() {
	    this.value = 0;
	}

	public boolean isToDraw() {
		return toDraw;
	}
}

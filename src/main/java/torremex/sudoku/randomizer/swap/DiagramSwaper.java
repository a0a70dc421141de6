/*
 * Contract for a step that reorders a diagram string's cells.
 */
package torremex.sudoku.randomizer.swap;

public interface DiagramSwaper {
	
	public String transform(String diagram);

}

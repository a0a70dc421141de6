/*
 * Contract for a whole-diagram geometric step that returns the transformed string.
 */
package torremex.sudoku.randomizer.transform;

public interface DiagramTransformer {
	
	public String transform(String diagram);

}

/*
 * Identity swap that returns the diagram untouched, so swapping can be skipped.
 */
package torremex.sudoku.randomizer.swap;

public class DummySwapTransformer implements DiagramSwaper {
	
	public String transform(String diagram) {
		return diagram;
	}

}

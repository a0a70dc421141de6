/*
 * Produces its result by passing the diagram through RotateRightTransformer twice in succession.
 */
package torremex.sudoku.randomizer.transform;

public class Rotate180Transformer implements DiagramTransformer {
	
	public String transform (String diagram) {
		RotateRightTransformer rotateRightTransformer = new RotateRightTransformer();
		
		return rotateRightTransformer.transform(rotateRightTransformer.transform(diagram));
	}
}

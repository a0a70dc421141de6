/*
 * Runs RotateRightTransformer on the diagram, then FlipVerticallyTransformer on that output, with
 * rotation strictly before flipping.
 */
package torremex.sudoku.randomizer.transform;

public class RotateRightFlipVerticallyTransformer implements DiagramTransformer {
	
	public String transform (String diagram) {
		FlipVerticallyTransformer flipVerticallyTransformer = new FlipVerticallyTransformer();
		RotateRightTransformer rotateRightTransformer = new RotateRightTransformer();
		
		return flipVerticallyTransformer.transform(rotateRightTransformer.transform(diagram));
	}
}

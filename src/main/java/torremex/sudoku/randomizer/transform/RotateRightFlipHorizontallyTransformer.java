/*
 * Runs RotateRightTransformer on the diagram, then FlipHorizontallyTransformer on that output. The
 * inner call executes first, so reordering these calls changes the composition.
 */
package torremex.sudoku.randomizer.transform;

public class RotateRightFlipHorizontallyTransformer implements DiagramTransformer {
	
	public String transform (String diagram) {
		FlipHorizontallyTransformer flipHorizontallyTransformer = new FlipHorizontallyTransformer();
		RotateRightTransformer rotateRightTransformer = new RotateRightTransformer();
		
		return flipHorizontallyTransformer.transform(rotateRightTransformer.transform(diagram));
	}
}

package torremex.sudoku.randomizer.transform;

public class RotateLeftTransformer implements DiagramTransformer {
	
	public String transform (String diagram) {
		Rotate180Transformer rotate180Transformer = new Rotate180Transformer();
		RotateRightTransformer rotateRightTransformer = new RotateRightTransformer();
		
		// Three quarter turns to the right give one quarter turn to the left.
		return rotate180Transformer.transform(rotateRightTransformer.transform(diagram));
	}
}

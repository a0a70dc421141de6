package torremex.sudoku.randomizer.transform;

public class FlipVerticallyTransformer implements DiagramTransformer {
	
	public String transform (String diagram) {
		FlipHorizontallyTransformer flipHorizontallyTransformer = new FlipHorizontallyTransformer();
		Rotate180Transformer rotate180Transformer = new Rotate180Transformer();
		
		// A half turn mirrors both ways; mirroring left to right again leaves the top-to-bottom
		// mirror.
		return flipHorizontallyTransformer.transform(rotate180Transformer.transform(diagram));
	}
}

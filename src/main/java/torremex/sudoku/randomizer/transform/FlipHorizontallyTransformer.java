package torremex.sudoku.randomizer.transform;

public class FlipHorizontallyTransformer implements DiagramTransformer {

	/**
	 * Mirrors left to right: each row is read backwards.
	 */
	public String transform (String diagram) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				sb.append(diagram.charAt(i * 9 + (8 - j)));
			}
		}

		return sb.toString();
	}
}

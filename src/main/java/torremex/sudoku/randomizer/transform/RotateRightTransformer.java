package torremex.sudoku.randomizer.transform;

public class RotateRightTransformer implements DiagramTransformer {

	/**
	 * A quarter turn clockwise: row i of the result is column i of the input read from the bottom up.
	 */
	public String transform (String diagram) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				sb.append(diagram.charAt((8 - j) * 9 + i));
			}
		}

		return sb.toString();
	}
}

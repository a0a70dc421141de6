/*
 * Exchanges the first two 3-column stacks of a 9x9 row-major diagram. Each row becomes columns
 * 3-5, then 0-2, then 6-8.
 */
package torremex.sudoku.randomizer.swap;

public class SwapColumns12Transformer implements DiagramSwaper {

	public String transform (String diagram) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 9; i++) {
			for (int j = 3; j < 6; j++) {
				// i * 9 + j is row i, column j; for example, row 2, column 4 is character 22.
				sb.append(diagram.charAt(i * 9 + j));
			}
			for (int j = 0; j < 3; j++) {
				sb.append(diagram.charAt(i * 9 + j));
			}
			for (int j = 6; j < 9; j++) {
				sb.append(diagram.charAt(i * 9 + j));
			}
		}

		return sb.toString();
	}
}

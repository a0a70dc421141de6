/*
 * Exchanges the first and third 3-row bands. The output is rows 6-8, then 3-5, then 0-2, so the
 * middle band keeps its position.
 */
package torremex.sudoku.randomizer.swap;

public class SwapRows13Transformer implements DiagramSwaper {

	public String transform (String diagram) {
		StringBuilder sb = new StringBuilder();

		for (int i = 6; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				// Characters 54..80 come first; input shorter than 81 characters throws.
				sb.append(diagram.charAt(i * 9 + j));
			}
		}
		
		for (int i = 3; i < 6; i++) {
			for (int j = 0; j < 9; j++) {
				sb.append(diagram.charAt(i * 9 + j));
			}
		}
		
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 9; j++) {
				sb.append(diagram.charAt(i * 9 + j));
			}
		}
		

		return sb.toString();
	}
}

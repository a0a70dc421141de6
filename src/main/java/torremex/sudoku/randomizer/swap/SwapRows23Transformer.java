/*
 * Exchanges the second and third 3-row bands. The output is rows 0-2, then 6-8, then 3-5.
 */
package torremex.sudoku.randomizer.swap;

public class SwapRows23Transformer implements DiagramSwaper {

	public String transform (String diagram) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 9; j++) {
				// Rows 0-2 are copied unchanged as characters 0..26 in both input and output.
				sb.append(diagram.charAt(i * 9 + j));
			}
		}
		
		for (int i = 6; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				sb.append(diagram.charAt(i * 9 + j));
			}
		}
		
		for (int i = 3; i < 6; i++) {
			for (int j = 0; j < 9; j++) {
				sb.append(diagram.charAt(i * 9 + j));
			}
		}
		

		return sb.toString();
	}
}

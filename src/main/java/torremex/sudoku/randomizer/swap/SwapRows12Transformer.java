/*
 * Exchanges the first two 3-row bands of a 9x9 row-major diagram. The output is rows 3-5, then
 * 0-2, then 6-8, each copied whole.
 */
package torremex.sudoku.randomizer.swap;

public class SwapRows12Transformer implements DiagramSwaper {

	public String transform (String diagram) {
		StringBuilder sb = new StringBuilder();

		for (int i = 3; i < 6; i++) {
			for (int j = 0; j < 9; j++) {
				// Row i occupies characters i*9 to i*9+8, for example row 3 at 27..35; anything
				// past index 80 is dropped.
				sb.append(diagram.charAt(i * 9 + j));
			}
		}
		
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 9; j++) {
				sb.append(diagram.charAt(i * 9 + j));
			}
		}
		
		for (int i = 6; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				sb.append(diagram.charAt(i * 9 + j));
			}
		}
		

		return sb.toString();
	}
}

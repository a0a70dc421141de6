/*
 * Replaces the digits of a diagram string with a random one-to-one relabelling of '1'..'9' and
 * keeps '0' cells as '0'. The constructor stores the diagram, and each randomize call builds a
 * fresh permutation and maps every character through it.
 */
package torremex.sudoku.randomizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DiagramNumbersRandomizer {
	
	private String diagram;

	public DiagramNumbersRandomizer(String diagram) {
		this.diagram = diagram;
	}
	
	public String randomize() {
		return randomizeNumbersInDiagram();
	}

	private String randomizeNumbersInDiagram() {
		// A single permutation is shared by every cell in the pass, so equal digits stay equal and
		// distinct digits stay distinct.
		List<Character> newNumbers = generateNumbersArray(); 
		
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < diagram.length(); i++) {
			char value = diagram.charAt(i);
			if(value != '0') {
				// digit '1'..'9' selects its replacement from the shuffled list; '0' marks an empty cell
				sb.append(newNumbers.get(value - '1'));
			} else {
				sb.append('0');
			}
			
		}
		
		return sb.toString();
	}

	private List<Character> generateNumbersArray() {
		List<Character> numbers = new ArrayList<>(Arrays.asList('1', '2', '3', '4', '5', '6', '7', '8', '9'));
		
		Random random = new Random();
		List<Character> newNumbers = new ArrayList<>();
		for(int i = 0; i < 9; i++) {
			// The draw is without replacement: index 0..8 from nine, then 0..7 from eight, and so
			// on, yielding a permutation of all nine.
			int newNumberPosition = random.nextInt(numbers.size()); 
			newNumbers.add(numbers.remove(newNumberPosition));
		}
		
		return newNumbers;
	}
	
	

}

/*
 * Randomizes a diagram string in two steps: one geometric transformation, then one band or stack
 * swap. Each step is drawn uniformly from a fixed list of classes. The chosen class is
 * instantiated through its no-argument constructor, and its transform is applied. Reflective
 * instantiation failures propagate to the caller as checked exceptions.
 */
package torremex.sudoku.randomizer;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import torremex.sudoku.randomizer.swap.DiagramSwaper;
import torremex.sudoku.randomizer.swap.DummySwapTransformer;
import torremex.sudoku.randomizer.swap.SwapColumns12Transformer;
import torremex.sudoku.randomizer.swap.SwapColumns13Transformer;
import torremex.sudoku.randomizer.swap.SwapColumns23Transformer;
import torremex.sudoku.randomizer.swap.SwapRows12Transformer;
import torremex.sudoku.randomizer.swap.SwapRows13Transformer;
import torremex.sudoku.randomizer.swap.SwapRows23Transformer;
import torremex.sudoku.randomizer.transform.DiagramTransformer;
import torremex.sudoku.randomizer.transform.FlipHorizontallyTransformer;
import torremex.sudoku.randomizer.transform.FlipVerticallyTransformer;
import torremex.sudoku.randomizer.transform.Rotate180Transformer;
import torremex.sudoku.randomizer.transform.RotateLeftTransformer;
import torremex.sudoku.randomizer.transform.RotateRightFlipHorizontallyTransformer;
import torremex.sudoku.randomizer.transform.RotateRightFlipVerticallyTransformer;
import torremex.sudoku.randomizer.transform.RotateRightTransformer;

public class DiagramRandomizer {
	
	/**
	 * There are seven candidates, including DummySwapTransformer, which returns its input
	 * unchanged, so in about one call in seven no swap happens.
	 */
	private static final List<Class<? extends DiagramSwaper>> swapersClasses = Arrays.asList(DummySwapTransformer.class,
			SwapColumns12Transformer.class, SwapColumns13Transformer.class, SwapColumns23Transformer.class,
			SwapRows12Transformer.class, SwapRows13Transformer.class, SwapRows23Transformer.class);

	/**
	 * Every listed class needs an accessible no-argument constructor, because randomTransformation
	 * creates instances with newInstance.
	 */
	private static final List<Class<? extends DiagramTransformer>> transformersClasses = Arrays.asList(FlipHorizontallyTransformer.class, FlipVerticallyTransformer.class,
			Rotate180Transformer.class, RotateLeftTransformer.class, RotateRightFlipHorizontallyTransformer.class,
			RotateRightFlipVerticallyTransformer.class, RotateRightTransformer.class);
	/**
	 * Static use only, so instances are blocked.
	 */
	private DiagramRandomizer() {
	}
	
	/**
	 * The transformation runs first, and the swap is then applied to its output.
	 */
	public static String randomizeDiagram(String diagram) throws IllegalAccessException, InstantiationException {
		diagram = randomTransformation(diagram);
		diagram = randomSwap(diagram);
		return diagram;
	}

	private static String randomTransformation(String diagram) throws IllegalAccessException, InstantiationException {
		
		Random random = new Random();
		// nextInt(size) gives an index from 0 to size-1, so each of the seven classes has equal
		// probability.
		Class<? extends DiagramTransformer> clazz = transformersClasses.get(random.nextInt(transformersClasses.size()));
		DiagramTransformer diagramTransformer = clazz.newInstance();
		
		return diagramTransformer.transform(diagram);
	}
	
	
	private static String randomSwap(String diagram) throws IllegalAccessException, InstantiationException {
		
		Random random = new Random();
		// The choice is independent of the transformation step, because a fresh Random is used
		// here too.
		Class<? extends DiagramSwaper> clazz = swapersClasses.get(random.nextInt(swapersClasses.size()));
		DiagramSwaper diagramSwaper = clazz.newInstance();
		
		return diagramSwaper.transform(diagram);
	}

}

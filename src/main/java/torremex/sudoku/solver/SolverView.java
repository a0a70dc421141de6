/*
 * Draws the solver's 9x9 grid and a twelve-button keypad on one Android view, and turns touches
 * into cell selections and button presses for the owning Solver. The context passed in must be the
 * Solver itself; the view registers itself there, then reads the solver's theme, puzzle cells,
 * button states, input mode and tile strings while drawing. onDraw paints the grid first because
 * that pass sets the text sizes, font metrics and grid bottom edge that the keypad layout and
 * touch hit-testing depend on. Touches in the grid go to selected(), which mirrors the selection
 * into the solver; touches below go to buttonPress and buttonSelect, which report a button only
 * when the finger lifts inside the button it went down on.
 */
package torremex.sudoku.solver;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import torremex.sudoku.R;

public class SolverView extends View {

	private Context ctx;
	private Solver solver;
	private Paint text2;
	private Paint text;

	/**
	 * Selected column and row, -1 until a cell is chosen; selected() keeps the solver's copies
	 * equal to these.
	 */
	private int selx;
	private int sely;
	
	private Rect gridDstRect;
	private Rect gridSrcRect;
	private Rect[] buttonDstRects;
	private Rect buttonSrcRect;
	private Rect bgDstRect;
	private Rect bgSrcRect;
	private Rect srcCellRect;
	private Rect destCellRect;
	
	private int cellWidth;
	private int cellHeight;
	private int buttonWidth;
	private int buttonHeight;
	private int buttonWidthB;
	private int buttonHeightB;

	public boolean drawg = true;
	/**
	 * When true, the next draw recomputes every keypad rectangle from the view size and then
	 * clears it, so setting it again forces a new layout after a size change.
	 */
	public boolean drawb = true;
	
	Bitmap bgBitmap;
	Bitmap gridBitmap;
	Bitmap errorBitmap;
	Bitmap buttonBitmap;
	Bitmap buttonSelectedBitmap;
	Bitmap buttonPressedBitmap;
	Bitmap selectedBitmap;
	
	private float x;
	private float y;
	private Paint linePaint;
	
	private boolean isRu;

	/**
	 * Index of the keypad button under a finger that went down on it, or -1 when none is held.
	 */
	private int pressed = -1;
	private float scalex = 1f;
	private float scaley = 1f;
	private Paint.FontMetrics fm;
	private SharedPreferences sp;

	/**
	 * The cast makes the view usable only inside a Solver; bitmaps must load before initialize(),
	 * which sizes its source rectangles from them.
	 */
	public SolverView(Context context, boolean ru) {
		super(context);
		this.ctx = context;
		this.solver = (Solver)context;
		solver.solverView = this;
		selx = -1;
		sely = -1;
		isRu = ru;
		buttonDstRects = new Rect[12];
		loadBitmaps(solver.theme);
		initialize();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawGrid(canvas);
		drawButtons(canvas);
	}
	
	private void initialize() {
		// Theme 2, the only theme above 1 that loadBitmaps handles, has a dark background, so its
		// text is white.
		int textColor = (solver.theme > 1 ? R.color.white : R.color.black);
		text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTypeface(solver.sudokuApp.getFont());
		text.setColor(getResources().getColor(textColor));
		text.setStyle(Paint.Style.FILL);
		text.setTextAlign(Paint.Align.CENTER);
		text2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The promo typeface is skipped for Russian text, leaving the default typeface for the
		// word labels.
		if (!isRu) {
			text2.setTypeface(solver.sudokuApp.getPromoFont());
		}
		text2.setColor(getResources().getColor(textColor));
		text2.setStyle(Paint.Style.FILL);
		text2.setTextAlign(Paint.Align.CENTER);
		// selected cell
		srcCellRect = new Rect();
		// Each source rectangle covers its whole bitmap, so drawBitmap stretches the full image
		// into the destination.
		srcCellRect.top = 0;
		srcCellRect.left = 0;
		srcCellRect.right = selectedBitmap.getWidth();
		srcCellRect.bottom = selectedBitmap.getHeight();
		destCellRect = new Rect();
		// paper
		bgSrcRect = new Rect();
		bgSrcRect.top = 0;
		bgSrcRect.left = 0;
		bgSrcRect.right = bgBitmap.getWidth();
		bgSrcRect.bottom = bgBitmap.getHeight();
		bgDstRect = new Rect();
		bgDstRect.top = 0;
		bgDstRect.left = 0;
		// grid
		gridSrcRect = new Rect();
		gridSrcRect.top = 0;
		gridSrcRect.left = 0;
		gridSrcRect.right = gridBitmap.getWidth();
		gridSrcRect.bottom = gridBitmap.getHeight();
		gridDstRect = new Rect();
		// These starting values are replaced on every drawGrid pass, which leaves the rectangle on
		// the last cell.
		gridDstRect.top = 5;
		gridDstRect.left = 5;
		// buttons
		buttonSrcRect = new Rect();
		buttonSrcRect.left = 0;
		buttonSrcRect.top = 0;
		buttonSrcRect.right = buttonBitmap.getWidth();
		buttonSrcRect.bottom = buttonBitmap.getHeight();
		for (int i = 0; i < buttonDstRects.length; i += 1) {
			buttonDstRects[i] = new Rect();
		}
		linePaint = new Paint();
		// Border lines follow the same light-or-dark rule as the text.
		linePaint.setColor(solver.theme > 1 ? Color.WHITE : Color.BLACK);
	}

	private void drawButtons(Canvas canvas) {
		// sizes
		if (drawb) {
			// Five button widths plus half a spare width fill the row, and the spare is split into
			// six gaps. At 480x800 with the grid ending at 512, buttonWidth = 87, buttonWidthB =
			// 7, buttonHeight = 82 and buttonHeightB = 10.
			buttonWidth = (int) (getWidth() / 5.5);
			buttonHeight = (int) ((getHeight() - gridDstRect.bottom) / 3.5);
			buttonWidthB = (getWidth() - buttonWidth * 5) / 6;
			buttonHeightB = (getHeight() - gridDstRect.bottom - buttonHeight * 3) / 4;
			// Buttons 0-8 form three rows of three in the left columns, in reading order, matching
			// the digits 1-9 drawn on them.
			buttonDstRects[0].left = buttonWidthB;
			buttonDstRects[0].top = gridDstRect.bottom + buttonHeightB;
			buttonDstRects[0].right = buttonDstRects[0].left + buttonWidth;
			buttonDstRects[0].bottom = buttonDstRects[0].top + buttonHeight;
			buttonDstRects[1].left = buttonDstRects[0].right + buttonWidthB;
			buttonDstRects[1].top = gridDstRect.bottom + buttonHeightB;
			buttonDstRects[1].right = buttonDstRects[1].left + buttonWidth;
			buttonDstRects[1].bottom = buttonDstRects[1].top + buttonHeight;
			buttonDstRects[2].left = buttonDstRects[1].right + buttonWidthB;
			buttonDstRects[2].top = gridDstRect.bottom + buttonHeightB;
			buttonDstRects[2].right = buttonDstRects[2].left + buttonWidth;
			buttonDstRects[2].bottom = buttonDstRects[2].top + buttonHeight;
			buttonDstRects[3].left = buttonWidthB;
			buttonDstRects[3].top = buttonDstRects[0].bottom + buttonHeightB;
			buttonDstRects[3].right = buttonDstRects[3].left + buttonWidth;
			buttonDstRects[3].bottom = buttonDstRects[3].top + buttonHeight;
			buttonDstRects[4].left = buttonDstRects[3].right + buttonWidthB;
			buttonDstRects[4].top = buttonDstRects[1].bottom + buttonHeightB;
			buttonDstRects[4].right = buttonDstRects[4].left + buttonWidth;
			buttonDstRects[4].bottom = buttonDstRects[4].top + buttonHeight;
			buttonDstRects[5].left = buttonDstRects[4].right + buttonWidthB;
			buttonDstRects[5].top = buttonDstRects[2].bottom + buttonHeightB;
			buttonDstRects[5].right = buttonDstRects[5].left + buttonWidth;
			buttonDstRects[5].bottom = buttonDstRects[5].top + buttonHeight;
			buttonDstRects[6].left = buttonWidthB;
			buttonDstRects[6].top = buttonDstRects[3].bottom + buttonHeightB;
			buttonDstRects[6].right = buttonDstRects[6].left + buttonWidth;
			buttonDstRects[6].bottom = buttonDstRects[6].top + buttonHeight;
			buttonDstRects[7].left = buttonDstRects[6].right + buttonWidthB;
			buttonDstRects[7].top = buttonDstRects[4].bottom + buttonHeightB;
			buttonDstRects[7].right = buttonDstRects[7].left + buttonWidth;
			buttonDstRects[7].bottom = buttonDstRects[7].top + buttonHeight;
			buttonDstRects[8].left = buttonDstRects[7].right + buttonWidthB;
			buttonDstRects[8].top = buttonDstRects[5].bottom + buttonHeightB;
			buttonDstRects[8].right = buttonDstRects[8].left + buttonWidth;
			buttonDstRects[8].bottom = buttonDstRects[8].top + buttonHeight;
			// Buttons 9 and 10 are double width and sit right of the middle and bottom number
			// rows; button 11 tops the same column beside the first row.
			buttonDstRects[9].left = buttonDstRects[5].right + buttonWidthB;
			buttonDstRects[9].top = buttonDstRects[2].bottom + buttonHeightB;
			buttonDstRects[9].right = buttonDstRects[9].left + buttonWidth*2;
			buttonDstRects[9].bottom = buttonDstRects[9].top + buttonHeight;
			buttonDstRects[10].left = buttonDstRects[8].right + buttonWidthB;
			buttonDstRects[10].top = buttonDstRects[9].bottom + buttonHeightB;
			buttonDstRects[10].right = buttonDstRects[10].left + buttonWidth*2;
			buttonDstRects[10].bottom = buttonDstRects[10].top + buttonHeight;
			buttonDstRects[11].left = buttonDstRects[2].right + buttonWidthB;
			buttonDstRects[11].top = buttonDstRects[2].top;
			buttonDstRects[11].right = buttonDstRects[11].left + buttonWidth*2;
			buttonDstRects[11].bottom = buttonDstRects[11].top + buttonHeight;
			// Clearing the flag keeps the layout fixed until someone sets drawb again.
			drawb = false;
		}
		// boxes
		for (int i = 0; i < buttonDstRects.length; i += 1) {
			// A held button always shows the pressed image, whatever its state in the solver.
			if (pressed == i) {
				canvas.drawBitmap(buttonPressedBitmap, buttonSrcRect, buttonDstRects[i], null);
				continue;
			}
			// The solver's state decides the image: 1 draws the normal box, 2 the selected box,
			// and any other value draws no box, though the label is still drawn.
			switch (solver.buttons[i]) {
			case 1: 
				canvas.drawBitmap(buttonBitmap, buttonSrcRect, buttonDstRects[i], null);
				break;
			case 2:
				canvas.drawBitmap(buttonSelectedBitmap, buttonSrcRect, buttonDstRects[i], null);
				break;
			}
		}
		// numbers
		for (int i = 0; i < 9; i += 1) {
			// The baseline sits half the font's full height above the box bottom, which puts the
			// digit roughly in the middle; fm comes from drawGrid, so this must run after it.
			canvas.drawText("" + (i + 1), 
					buttonDstRects[i].left + buttonDstRects[i].width()/2, 
					buttonDstRects[i].top +  buttonDstRects[i].height() + (fm.top - fm.bottom) / 2, 
					text);
		}
		// Word labels use text2 for size and typeface but share the digit font metrics for
		// placement.
		canvas.drawText(solver.getString(R.string.solve), buttonDstRects[9].left+buttonDstRects[9].width()/2, buttonDstRects[9].top +  buttonDstRects[9].height() +(fm.top - fm.bottom)/2, text2);
		canvas.drawText("C", buttonDstRects[10].left+buttonDstRects[10].width()/2, buttonDstRects[10].top +  buttonDstRects[10].height() +(fm.top - fm.bottom)/2, text);
		canvas.drawText(solver.getString(R.string.clear), buttonDstRects[11].left+buttonDstRects[11].width()/2, buttonDstRects[11].top +  buttonDstRects[11].height() +(fm.top - fm.bottom)/2, text2);
	}

	private void drawGrid(Canvas canvas) {
		// The background is stretched over the whole view on every draw.
		bgDstRect.right = getWidth();
		bgDstRect.bottom = getHeight();
		// The 0.2 spare cell is split as a margin. At 480x800, cellWidth = 52 and leftOffset = 6;
		// the grid band is 520 px, so cellHeight = 56 and topOffset = 8.
		cellWidth = (int) (getWidth() / 9.2);
		cellHeight = (int) ((getHeight() * 0.65) / 9.2);
		int leftOffset = (getWidth() - (cellWidth * 9)) / 2;
		int topOffset = (int) (((getHeight() * 0.65) - (cellHeight * 9)) / 2);
		// Text sizes follow cell height, so digits and labels scale with the screen.
		text.setTextSize(cellHeight * 0.75f);
		text2.setTextSize(cellHeight * (isRu ? 0.60f : 0.65f ));
		fm = text.getFontMetrics();
		// Digits are centered in a cell: x is half a cell width, and y shifts the baseline down by
		// half of ascent plus descent, ascent being negative.
		float x = cellWidth / 2;
		float y = cellHeight / 2 - (fm.ascent + fm.descent) / 2;
		canvas.drawBitmap(bgBitmap, bgSrcRect, bgDstRect, null);
		// draw cells
		for (int i = 0; i < 9; i += 1)
			for (int j = 0; j < 9; j += 1) {
				// gridDstRect is reused for each cell, so after the loop its bottom is the grid's
				// lower edge, 9 * cellHeight + topOffset, which drawButtons and onTouchEvent use.
				gridDstRect.top = (cellHeight * i) + topOffset;
				gridDstRect.left = (cellWidth * j) + leftOffset;
				gridDstRect.right = gridDstRect.left + cellWidth;
				gridDstRect.bottom = gridDstRect.top + cellHeight;
				canvas.drawBitmap(gridBitmap, gridSrcRect, gridDstRect, null);
			}
		// draw borders
		for (int i = 0; i < 10; i += 1) {
			if (i % 3 == 0) {
				linePaint.setStrokeWidth(cellHeight / 20);
				canvas.drawLine(leftOffset - cellHeight / 40, (cellHeight * i) + topOffset, cellWidth * 9 + leftOffset + cellHeight / 40, (cellHeight * i) + topOffset, linePaint);
				linePaint.setStrokeWidth(cellWidth / 20);
				canvas.drawLine((cellWidth * i) + leftOffset, topOffset - cellWidth / 40, (cellWidth * i) + leftOffset, cellHeight * 9 + topOffset + cellWidth / 40, linePaint);
			}
		}
		// error
		for (int i = 0; i < 9; i += 1)
			for (int j = 0; j < 9; j += 1) {
				// Cells are indexed column first: i picks the column (x) and j the row (y), as for
				// the digits below.
				if (solver.puzzle[i][j].error) {
					destCellRect.left = (cellWidth * i) + leftOffset;
					destCellRect.top = (cellHeight * j) + topOffset;
					destCellRect.bottom = destCellRect.top + cellHeight;
					destCellRect.right = destCellRect.left + cellWidth;
					canvas.drawBitmap(errorBitmap, srcCellRect, destCellRect, null);
				}
			}
		// selection
		if (solver.inputType == 0) {
			// The selection highlight shows only in input type 0; in type 1 a grid tap places a
			// number instead.
			if (selx > -1 && sely > -1) {
				destCellRect.left = (selx * cellWidth) + leftOffset;
				destCellRect.top = (sely * cellHeight) + topOffset;
				destCellRect.bottom = destCellRect.top + cellHeight;
				destCellRect.right = destCellRect.left + cellWidth;
				canvas.drawBitmap(selectedBitmap, srcCellRect, destCellRect, null);
			}
		}
		// draw numbers
		for (int i = 0; i < 9; i += 1)
			for (int j = 0; j < 9; j += 1) {
				// Digits are drawn last so they sit above the error and selection images.
				canvas.drawText(solver.getTileString(i, j), (cellWidth * i) + leftOffset + x, (cellHeight * j) + topOffset + y, text);
			}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		// when the screen gets a motion event
		if (event.getAction() == MotionEvent.ACTION_DOWN
			|| event.getAction() == MotionEvent.ACTION_MOVE
			|| event.getAction() == MotionEvent.ACTION_UP) {
			// grid
			if (event.getY() < gridDstRect.bottom && event.getY() > 0 && solver.inputType == 0
				|| (event.getY() < gridDstRect.bottom && event.getAction() == MotionEvent.ACTION_DOWN && solver.inputType == 1)) {
				// In input type 0 any down, move or up inside the grid moves the selection, so
				// dragging works; in type 1 only a down counts, so one tap places one number.
				selected((int) event.getX(), (int) event.getY(), false);
			}
			// boxes
			else if (event.getY() > gridDstRect.bottom && event.getAction() == MotionEvent.ACTION_DOWN) {
				// A press below the grid only marks the button; nothing is reported until the
				// finger lifts.
				buttonPress((int) event.getX(), (int) event.getY());
			}
			// button selected
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Every up ends a held press, including one that drifted into the grid.
				buttonSelect((int) event.getX(), (int) event.getY());
			}
			handled = true;
		} else {
			// Other actions such as cancel go to the default View handling.
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	private void buttonPress(int x, int y) {
		for (int i = 0; i < buttonDstRects.length; i += 1) {
			// Button rectangles do not overlap, so at most one matches; a miss leaves pressed
			// unchanged.
			if (buttonDstRects[i].contains(x, y)) {
				pressed = i;
			}
		}
		invalidate();
	}

	private void buttonSelect(int x, int y) {
		if (pressed != -1) {
			// Lifting outside the button it went down on cancels the press without notifying the
			// solver.
			if (buttonDstRects[pressed].contains(x, y)) {
				solver.selectedButton(pressed);
			}
			pressed = -1;
			invalidate();
		}
	}

	/**
	 * With fromKey false, x and y are pixels; with fromKey true they are cell indices that may be
	 * one step past an edge.
	 */
	public void selected(int x, int y, boolean fromKey) {
		invalidate();
		if (!fromKey) { // is direct selected
			// These offsets repeat drawGrid's math so pixels map to the same cells that were
			// drawn.
			int leftOffset = (getWidth() - (cellWidth * 9)) / 2;
			int topOffset = (int) (((getHeight() * 0.65) - (cellHeight * 9)) / 2);
			selx = (x - leftOffset) / cellWidth;
			sely = (y - topOffset) / cellHeight;
			// Touches in the right or bottom margin give index 9 and are pulled back to 8. Java
			// division truncates toward zero, so a left-margin touch at x = 2 with leftOffset = 6
			// gives (2 - 6) / 52 = 0, column 0.
			if (selx == 9)
				selx = 8;
			if (sely == 9)
				sely = 8;
		} else {
			selx = x;
			sely = y;
			// Key moves wrap around: stepping left from column 0 arrives as -1 and becomes 8, and
			// stepping past 8 becomes 0.
			if (selx == -1)
				selx = 8;
			if (selx == 9)
				selx = 0;
			if (sely == -1)
				sely = 8;
			if (sely == 9)
				sely = 0;
		}
		solver.selx = selx;
		solver.sely = sely;
		// A direct tap in input type 1 writes the chosen number into the new cell; -1 means no
		// number is chosen yet.
		if (!fromKey && solver.inputType == 1) {
			if (solver.selectedNumber != -1) {
				solver.setTile(solver.selectedNumber);
			}
		}
		invalidate();
	}

	public void loadBitmaps(int theme) {
		// Themes 0 and 1 share the light grid; other themes than 0, 1 and 2 leave the five themed
		// bitmaps as they were.
		if (theme == 0) {
			bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_paper_bg);
			gridBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grid);
			buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_paper_button_normal2);
			buttonSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_paper_button_normal_selected);
			buttonPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_paper_button_pressed2);
		} else if (theme == 1) {
			bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paper_bg);
			gridBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grid);
			buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paper_button_normal2);
			buttonSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paper_button_normal_selected);
			buttonPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paper_button_pressed2);
		} else if (theme == 2) {
			bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);
			gridBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grid_black);
			buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_button_normal2);
			buttonSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_button_normal_selected2);
			buttonPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_button_pressed2);
		}
		// The error and selection overlays are loaded for every theme.
		errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.error);
		selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.selected);
	}

	/**
	 * Frees the pixel memory of every loaded bitmap; Android throws if a recycled bitmap is drawn,
	 * so the view must not draw after this.
	 */
	public void recycle() {
		if (bgBitmap != null)
			bgBitmap.recycle();
		if (gridBitmap != null)
			gridBitmap.recycle();
		if (buttonBitmap != null)
			buttonBitmap.recycle();
		if (buttonSelectedBitmap != null)
			buttonSelectedBitmap.recycle();
		if (buttonPressedBitmap != null)
			buttonPressedBitmap.recycle();
		if (errorBitmap != null)
			errorBitmap.recycle();
		if (selectedBitmap != null)
			selectedBitmap.recycle();
	}

}

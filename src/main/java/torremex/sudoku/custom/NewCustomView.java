/*
 * Draws and drives a touch screen for entering a custom sudoku: a 9x9 grid in the top 65% of the
 * view and eleven buttons below it, all painted from themed bitmaps. The hosting NewCustom context
 * owns the puzzle, the button states, the input type and the selected number. The view reads these
 * on every draw and reports cell choices and button taps back through the host's selx/sely fields,
 * setTile and selectedButton. On each draw, drawGrid must run before drawButtons, because it sets
 * the font metrics and leaves gridDstRect's bottom at the grid's lower edge. Button layout and
 * touch handling both use that edge as the boundary between grid and buttons.
 */
package torremex.sudoku.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import torremex.sudoku.R;

public class NewCustomView extends View {
	public boolean drawg = true;
	/**
	 * When true, the next drawButtons call recomputes every button rectangle from the current view
	 * size, then clears itself.
	 */
	public boolean drawb = true;
	/**
	 * Index of the button that got the last ACTION_DOWN and has not been released yet, or -1; that
	 * button is drawn with the pressed bitmap.
	 */
	private int pressed = -1;
	private Rect[] buttonDstRects;
	private Rect bgSrcRect, bgDstRect, buttonSrcRect;
	Bitmap gridBitmap, bgBitmap, buttonBitmap, buttonSelectedBitmap, buttonPressedBitmap;
	private Paint linePaint, text, text2;
	/**
	 * Selected column and row as cell indices; both stay -1 until the first selection, which keeps
	 * the highlight from being drawn.
	 */
	private int selx;
	private int sely;
	/**
	 * gridDstRect is reused for every grid cell, so after drawGrid its bottom is the grid's lower
	 * edge; before the first draw that bottom is 0.
	 */
	private Rect gridSrcRect, gridDstRect, srcCellRect, destCellRect;
	private int cellHeight, cellWidth;
	private int buttonWidth, buttonHeight, buttonHeightB, buttonWidthB;
	Bitmap errorBitmap, selectedBitmap;
	private NewCustom newCustom;
	private boolean isRu;
	/**
	 * Metrics of text at its current size, refreshed in each drawGrid and also used to place the
	 * labels on every button.
	 */
	private Paint.FontMetrics fm;

	/**
	 * The context must be a NewCustom, or the cast fails. Bitmaps are loaded before initialize
	 * because initialize sizes its source rects from them.
	 */
	public NewCustomView(Context context, boolean isRu) {
		super(context);
		newCustom = (NewCustom) context;
		this.selx = -1;
		this.sely = -1;
		this.isRu = isRu;
		buttonDstRects = new Rect[11];
		loadBitmaps(newCustom.theme);
		initialize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The grid goes first: it sets fm and the grid bottom that drawButtons reads.
		drawGrid(canvas);
		drawButtons(canvas);

	}

	private void initialize() {
		int texcolor;
		if (newCustom.theme > 1) texcolor = R.color.white;
		else texcolor = R.color.black;
		text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTypeface(newCustom.sudokuApp.getFont());
		text.setColor(getResources().getColor(texcolor));
		text.setStyle(Paint.Style.FILL);
		text.setTextAlign(Paint.Align.CENTER);

		text2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		if(!isRu) text2.setTypeface(newCustom.sudokuApp.getPromoFont());
		text2.setColor(getResources().getColor(texcolor));
		text2.setStyle(Paint.Style.FILL);
		text2.setTextAlign(Paint.Align.CENTER);

		srcCellRect = new Rect();
		srcCellRect.top = 0;
		srcCellRect.left = 0;
		srcCellRect.right = selectedBitmap.getWidth();
		srcCellRect.bottom = selectedBitmap.getHeight();

		destCellRect = new Rect();

		bgSrcRect = new Rect();
		bgSrcRect.top = 0;
		bgSrcRect.left = 0;
		bgSrcRect.right = bgBitmap.getWidth();
		bgSrcRect.bottom = bgBitmap.getHeight();
		bgDstRect = new Rect();
		bgDstRect.top = 0;
		bgDstRect.left = 0;

		gridSrcRect = new Rect();
		gridSrcRect.top = 0;
		gridSrcRect.left = 0;
		gridSrcRect.right = gridBitmap.getWidth();
		gridSrcRect.bottom = gridBitmap.getHeight();
		gridDstRect = new Rect();
		gridDstRect.top = 5;
		gridDstRect.left = 5;

		buttonSrcRect = new Rect();
		buttonSrcRect.left = 0;
		buttonSrcRect.top = 0;
		buttonSrcRect.right = buttonBitmap.getWidth();
		buttonSrcRect.bottom = buttonBitmap.getHeight();
		for (int i = 0; i < 11; i++) {
			buttonDstRects[i] = new Rect();
		}
		linePaint = new Paint();
		linePaint.setColor(newCustom.theme > 1 ? Color.WHITE : Color.BLACK);

	}

	private void drawButtons(Canvas canvas) {
		if (drawb) {
			// Example: width 1100 gives buttons 200 wide with gaps of (1100-1000)/6 = 16; a
			// remaining height of 700 gives buttons 200 high with gaps of (700-600)/4 = 25.
			buttonWidth = (int) (getWidth() / 5.5);
			buttonHeight = (int) ((getHeight() - gridDstRect.bottom) / 3.5);
			buttonWidthB = (getWidth() - buttonWidth * 5) / 6;
			buttonHeightB = (getHeight() - gridDstRect.bottom - buttonHeight * 3) / 4;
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

			// Save sits in the fourth column of the first row and is two buttons wide. Index 10
			// sits below it in the second row, starting at the same x, since columns 2, 5 and 8
			// share one right edge.
			buttonDstRects[9].left = buttonDstRects[5].right + buttonWidthB;
			buttonDstRects[9].top = buttonDstRects[2].bottom + buttonHeightB;
			buttonDstRects[9].right = buttonDstRects[9].left + buttonWidth * 2;
			buttonDstRects[9].bottom = buttonDstRects[9].top + buttonHeight;

			buttonDstRects[10].left = buttonDstRects[8].right + buttonWidthB;
			buttonDstRects[10].top = buttonDstRects[9].bottom + buttonHeightB;
			buttonDstRects[10].right = buttonDstRects[10].left + buttonWidth * 2;
			buttonDstRects[10].bottom = buttonDstRects[10].top + buttonHeight;
			// The layout is cached; later draws reuse these rects until drawb is set true again.
			drawb = false;
		}
		for (int i = 0; i < 11; i++) {
			if (pressed == i) {
				canvas.drawBitmap(buttonPressedBitmap, buttonSrcRect, buttonDstRects[i], null);
			} else {
				// A state of 1 draws the normal bitmap and 2 the selected one; any other value
				// draws no background, but the label below is still drawn.
				switch (newCustom.buttons[i]) {
				case 1:
					canvas.drawBitmap(buttonBitmap, buttonSrcRect, buttonDstRects[i], null);
					break;
				case 2:
					canvas.drawBitmap(buttonSelectedBitmap, buttonSrcRect, buttonDstRects[i], null);
					break;
				default:
					break;
				}
			}
		}
		for (int i = 0; i < 9; i++) {
			// Indexes 0..8 show digits 1..9. Since fm.top - fm.bottom is negative, the baseline
			// sits half the text's line height above the button's bottom edge.
			canvas.drawText(i + 1 + "", buttonDstRects[i].left + buttonDstRects[i].width() / 2, buttonDstRects[i].top + buttonDstRects[i].height() + (fm.top - fm.bottom) / 2,
					text);

		}
		// The save label uses text2, which drawGrid sizes smaller than text and which takes the
		// promo font only when isRu is false.
		canvas.drawText(newCustom.getString(R.string.save), buttonDstRects[9].left + buttonDstRects[9].width() / 2, buttonDstRects[9].top + buttonDstRects[9].height() + (fm.top - fm.bottom) / 2, text2);

		canvas.drawText("C", buttonDstRects[10].left + buttonDstRects[10].width() / 2, buttonDstRects[10].top + buttonDstRects[10].height() + (fm.top - fm.bottom) / 2, text);

	}

	private void drawGrid(Canvas canvas) {
		bgDstRect.right = getWidth();
		bgDstRect.bottom = getHeight();
		// The grid fills 65% of the height. Example: 1080x1920 gives cellWidth 117 and baseleft
		// (1080-1053)/2 = 13, and cellHeight 1248/9.2 = 135 and basetop (1248-1215)/2 = 16.
		cellWidth = (int) (getWidth() / 9.2);
		cellHeight = (int) ((getHeight() * 0.65) / 9.2);
		int baseleft = (getWidth() - cellWidth * 9) / 2;
		int basetop = (int) (((getHeight() * 0.65) - (cellHeight * 9)) / 2);
		text.setTextSize(cellHeight * 0.75f);
		text2.setTextSize(cellHeight * (isRu?0.6f:0.65f));
		fm = text.getFontMetrics();
		float shiftx = cellWidth / 2;
		// Ascent is negative and descent positive, so subtracting their mean moves the baseline
		// until the glyph's middle sits at the cell's middle.
		float shifty = cellHeight / 2 - (fm.ascent + fm.descent) / 2;
		canvas.drawBitmap(bgBitmap, bgSrcRect, bgDstRect, null);
		// Here i is the row and j the column; the later loops read puzzle[i][j] with i as the
		// column and j as the row.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				gridDstRect.top = basetop + cellHeight * i;
				gridDstRect.left = baseleft + cellWidth * j;
				gridDstRect.right = gridDstRect.left + cellWidth;
				gridDstRect.bottom = gridDstRect.top + cellHeight;
				canvas.drawBitmap(gridBitmap, gridSrcRect, gridDstRect, null);
			}
		}
		// Only i = 0, 3, 6 and 9 draw lines, marking the 3x3 box borders over the cell bitmaps.
		for (int i = 0; i < 10; i++) {
			if (i % 3 == 0) {
				// With cellHeight 135 the stroke is 135/20 = 6 and each end reaches 135/40 = 3
				// past the grid, about half a stroke, so the crossing lines cover the corners.
				linePaint.setStrokeWidth(cellHeight / 20);
				canvas.drawLine(baseleft - cellHeight / 40, basetop + cellHeight * i, baseleft + cellWidth * 9 + cellHeight / 40, basetop + cellHeight * i, linePaint);

				linePaint.setStrokeWidth(cellWidth / 20);
				canvas.drawLine(baseleft + cellWidth * i, basetop - cellWidth / 40, baseleft + cellWidth * i, basetop + cellHeight * 9 + cellWidth / 40, linePaint);
			}
		}
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				// Error overlays go down before the selection and the digits, so those stay on top
				// of them.
				if (newCustom.puzzle[i][j].error) {
					destCellRect.left = cellWidth * i + baseleft;
					destCellRect.top = cellHeight * j + basetop;
					destCellRect.bottom = destCellRect.top + cellHeight;
					destCellRect.right = destCellRect.left + cellWidth;
					canvas.drawBitmap(errorBitmap, srcCellRect, destCellRect, null);
				}
			}
		}
		// Only input type 0 shows a highlight; in type 1 a touch places the chosen number right
		// away.
		if (newCustom.inputType == 0 && selx > -1 && sely > -1) {
			destCellRect.left = selx * cellWidth + baseleft;
			destCellRect.top = sely * cellHeight + basetop;
			destCellRect.bottom = destCellRect.top + cellHeight;
			destCellRect.right = destCellRect.left + cellWidth;
			canvas.drawBitmap(selectedBitmap, srcCellRect, destCellRect, null);
		}
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (newCustom.puzzle[i][j].isToDraw()) {
					canvas.drawText(newCustom.getTileString(i, j), cellWidth * i + baseleft + shiftx, cellHeight * j + basetop + shifty, text);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE || e.getAction() == MotionEvent.ACTION_UP) {
			// In input type 0, a touch inside the grid selects a cell on down, move and up, so
			// dragging moves the selection. Type 1 reacts only to ACTION_DOWN, so each tap places
			// a number just once.
			if ((e.getY() < gridDstRect.bottom && e.getY() > 0 && newCustom.inputType == 0) || (e.getY() < gridDstRect.bottom && e.getAction() == MotionEvent.ACTION_DOWN && newCustom.inputType == 1)) {
				selected((int) e.getX(), (int) e.getY(), false);
			} else if ((e.getY() > gridDstRect.bottom) && e.getAction() == MotionEvent.ACTION_DOWN) {
				buttonPress((int) e.getX(), (int) e.getY());
			}
			// Every release checks the button, so a tap below the grid is done only when the
			// finger lifts.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				buttonSelect((int) e.getX(), (int) e.getY());
			}
			// Returning true for ACTION_DOWN keeps the later move and up events coming to this
			// view.
			return true;
		}
		return super.onTouchEvent(e);
	}

	private void buttonPress(int x, int y) {
		for (int i = 0; i < 11; i++) {
			// The loop does not stop at a match, but the gaps keep the rects apart. If none
			// contains the point, pressed keeps its value, normally -1.
			if (buttonDstRects[i].contains(x, y)) pressed = i;
		}
		invalidate();
	}

	private void buttonSelect(int x, int y) {
		if (pressed != -1) {
			// The action fires only if the finger is released inside the same button; sliding off
			// cancels it.
			if (buttonDstRects[pressed].contains(x, y)) {
				newCustom.selectedButton(pressed);
			}
			pressed = -1;
			invalidate();
		}
	}

	/**
	 * With dPad false, x and y are pixel coordinates; with dPad true, they are cell indices that
	 * may be one step outside 0..8.
	 */
	public void selected(int x, int y, boolean dPad) {
		invalidate();
		if (!dPad) {
			int baseleft = (getWidth() - cellWidth * 9) / 2;
			int basetop = (int) (((getHeight() * 0.65) - (cellHeight * 9)) / 2);

			// Example with baseleft 13 and cellWidth 117: x = 250 gives 237/117 = column 2.
			selx = (x - baseleft) / cellWidth;
			sely = (y - basetop) / cellHeight;

			// A touch in the right margin can divide to 9, e.g. x = 1075 gives 1062/117 = 9, so it
			// is clamped to the last cell.
			if (selx == 9) selx = 8;
			if (sely == 9) sely = 8;
		} else {
			// keyboard navigation wraps around the grid edges
			selx = x;
			sely = y;
			// Only a single step past an edge wraps, -1 to 8 and 9 to 0; other values are stored
			// as given.
			if (selx == -1) selx = 8;
			if (selx == 9) selx = 0;
			if (sely == -1) sely = 8;
			if (sely == 9) sely = 0;
		}
		// The host holds the same selection as the view after every call, from touch or from the
		// dPad.
		newCustom.selx = selx;
		newCustom.sely = sely;
		// A dPad move only selects a cell. A touch in input type 1 with a number chosen also
		// writes that number into the newly selected cell.
		if (!dPad && newCustom.inputType == 1 && newCustom.selectedNumber != -1) {
			newCustom.setTile(newCustom.selectedNumber, true);
		}
		invalidate();

	}

	/**
	 * Themes 0 and 1 share one grid bitmap; the error and selection overlays are the same for all
	 * themes. This must run before initialize, which reads the bitmap sizes.
	 */
	public void loadBitmaps(int theme) {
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
		errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.error);
		selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.selected);
	}

	/**
	 * The fields keep pointing at the recycled bitmaps, so the view must not draw after this call.
	 */
	public void recycle() {
		if (bgBitmap != null) bgBitmap.recycle();
		if (gridBitmap != null) gridBitmap.recycle();
		if (buttonBitmap != null) buttonBitmap.recycle();
		if (buttonSelectedBitmap != null) buttonSelectedBitmap.recycle();
		if (buttonPressedBitmap != null) buttonPressedBitmap.recycle();
		if (errorBitmap != null) errorBitmap.recycle();
		if (selectedBitmap != null) selectedBitmap.recycle();
	}

}

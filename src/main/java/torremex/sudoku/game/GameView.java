/*
 * Renders a 9×9 Sudoku board and a keypad below it, and turns touches and D-pad moves into calls
 * on the owning Game activity, whose puzzle, flags and timer it reads on every draw. onDraw runs
 * drawGrid and then drawButtons. drawGrid sizes the cells and text paints from the current view
 * size and leaves gridDstRect on the bottom-right cell; drawButtons and onTouchEvent then use
 * gridDstRect.bottom as the boundary between board and keypad. Touch-down on the keypad records a
 * pressed index in buttonPress, and the release in buttonSelect fires game.selectedButton only if
 * it lands in the same area. loadBitmaps must run before initialize, which sizes its source
 * rectangles from the decoded bitmaps.
 */
package torremex.sudoku.game;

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

/**
 * View that draws the board and buttons and handles touch input for the Sudoku game.
 */
public class GameView extends View {

    /**
     * Owning activity, cast from the constructor's context; every draw and input path reads its
     * puzzle state and flags.
     */
    private final Game game;   // Reference to the main activity

    /**
     * Column index of the selected cell, -1 when nothing is selected; it is also the first index
     * into game.puzzle and is copied to game.selx on each selection.
     */
    public int selx; // X index of selection
    public int sely; // Y index of selection

    // Cell of grid that this view uses and is rendering.
    private int cellWidth;
    /**
     * Reused for every overlay cell so that drawing allocates no Rect; its source, srcCellRect,
     * takes the selected-cell bitmap's size and is applied to all four overlay bitmaps.
     */
    private Rect destCellRect;
    private Rect srcCellRect;
    private int cellHeight;

    // Paints:
    private Paint text;
    private Paint textBold;
    private Paint textType;
    private Paint countText;
    private Paint timeText;
    private Paint resumeText;
    private Paint finishedText;
    private Paint finishedText2;
    private Paint linePaint;

    /**
     * After drawGrid, fm holds the metrics of the digit paint (not textType's) and tfm those of
     * the timer paint; drawButtons uses both to place text vertically.
     */
    private Paint.FontMetrics fm, tfm;
    /* Bitmap of grid (like game). */
    Bitmap gridBitmap;
    /**
     * gridDstRect is rewritten for each of the 81 cells and ends on the bottom-right cell, so its
     * bottom is the board's lower edge for the keypad layout and touch routing.
     */
    private Rect gridSrcRect;
    private Rect gridDstRect;
    Bitmap bgBitmap;
    Bitmap lineBitmap;
    Bitmap sameBitmap;
    Bitmap selectedBitmap;
    Bitmap wrongBitmap;
    Bitmap errorBitmap;
    private Rect bgSrcRect;
    private Rect bgDstRect;


    /**
     * Keypad face bitmaps, one per entry state in game.buttons; which files fill them depends on
     * the theme passed to loadBitmaps.
     */
    Bitmap buttonBitmap;
    Bitmap buttonUnactiveBitmap;
    Bitmap buttonSelectedBitmap;
    Bitmap buttonUnactiveSelectedBitmap;
    Bitmap buttonPressedBitmap;
    Bitmap buttonDisabledBitmap;
    // Icons:
    Bitmap undoBitmap;
    Bitmap redoBitmap;
    Bitmap menuButtonBitmap;
    Bitmap menuButtonPressedBitmap;

    /**
     * Sized from buttonBitmap and used as the source for every keypad face, the undo and redo
     * icons and the menu button.
     */
    private Rect buttonSrcRect;
    private Rect[] buttonDstRects;
    /**
     * Hit area of the resume text while paused; when finished it only anchors the summary text and
     * is not hit-tested.
     */
    private Rect pauseDstRect;
    private Rect menuDstRect;
    private Rect newGameDstRect;
    private Rect statisticsDstRect;
    private Rect menuButtonDstRect;
    /**
     * Scratch rectangle filled by getTextBounds to measure labels before placing them.
     */
    private Rect size;

    /**
     * True when the last selection came from a touch and false after a D-pad move; drawGrid shows
     * a D-pad selection even in number-first input mode.
     */
    private boolean touch = true;
    public boolean drawg = true;
    public boolean drawb = true;
    /**
     * Index of the area under the current touch-down: -1 for none, 0 to 12 for keypad buttons, 20
     * for the menu button, or 0 to 2 for resume, menu, new game and statistics while paused or
     * finished.
     */
    private int pressed = -1;
    /**
     * With the Russian UI the resume and summary paints keep the default typeface and the
     * congratulation text is drawn slightly smaller.
     */
    private boolean isRu;
    /**
     * Lets drawGrid show the selected cell even in number-first input; cleared by every selection
     * and every touch release.
     */
    public boolean hint = false;

    /**
     * Constructs a GameView for the given game activity.
     *
     * @param context the Game activity
     * @param isRuUI  whether the Russian UI is used
     */
    public GameView(Context context, boolean isRuUI) {
        // The context must be the Game activity, because the next line casts it and later code
        // reads its fields directly.
        super(context);
        game = (Game) context;
        selx = -1;
        sely = -1;
        // Registers this view with the activity so the game can refer back to it.
        game.gameview = this;
        buttonDstRects = new Rect[13];
        size = new Rect();
        isRu = isRuUI;
        // Bitmaps are decoded before initialize because initialize reads their widths and heights
        // for the source rectangles.
        loadBitmaps(game.theme);
        initialize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the grid.
        drawGrid(canvas);
        // Must follow drawGrid: the keypad layout reads gridDstRect.bottom, the shared fm metrics
        // and the text sizes that drawGrid set for this frame.
        drawButtons(canvas);
    }

    /**
     * Creates the paints and rectangles once; text sizes stay unset here because drawGrid scales
     * them to the cell height on every frame.
     */
    public void initialize() {
        int tc;
        int theme = game.theme;
        // Themes above 1 use a dark background, so text and block lines switch to white there;
        // themes 0 and 1 use black.
        if (theme > 1) tc = R.color.white;
        else tc = R.color.black;

        text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTypeface(game.sudokuApp.getFont());
        text.setColor(getResources().getColor(tc));
        text.setStyle(Paint.Style.FILL);
        text.setTextAlign(Paint.Align.CENTER);

        textBold = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBold.setTypeface(game.sudokuApp.getFont());
        // Fixed digits and the PAUSE letters use this colour; it also marks player entries once
        // the puzzle is finished.
        textBold.setColor(theme > 1 ? 0xFFBBBB77 : 0xFF006600);
        textBold.setFakeBoldText(true);
        textBold.setStyle(Paint.Style.FILL);
        textBold.setTextAlign(Paint.Align.CENTER);

        textType = new Paint(Paint.ANTI_ALIAS_FLAG);
        textType.setColor(getResources().getColor(tc));
        textType.setStyle(Paint.Style.FILL);
        textType.setTextAlign(Paint.Align.CENTER);

        timeText = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeText.setColor(getResources().getColor(tc));
        timeText.setTypeface(game.sudokuApp.getFont());
        timeText.setStyle(Paint.Style.FILL);
        timeText.setTextAlign(Paint.Align.CENTER);

        resumeText = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The promotional typeface is applied only outside the Russian UI, here and for both
        // summary paints.
        if (!isRu) resumeText.setTypeface(game.sudokuApp.getPromoFont());
        resumeText.setColor(getResources().getColor(tc));
        resumeText.setStyle(Paint.Style.FILL);
        resumeText.setTextAlign(Paint.Align.CENTER);

        countText = new Paint(Paint.ANTI_ALIAS_FLAG);
        countText.setColor(getResources().getColor(tc));
        countText.setTypeface(game.sudokuApp.getFont());
        countText.setStyle(Paint.Style.FILL);
        countText.setTextAlign(Paint.Align.CENTER);

        finishedText = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishedText.setColor(getResources().getColor(tc));
        finishedText.setStyle(Paint.Style.FILL);
        finishedText.setUnderlineText(true);
        if (!isRu) finishedText.setTypeface(game.sudokuApp.getPromoFont());

        finishedText2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishedText2.setColor(getResources().getColor(tc));
        finishedText2.setStyle(Paint.Style.FILL);
        if (!isRu) finishedText2.setTypeface(game.sudokuApp.getPromoFont());
        finishedText2.setTextAlign(Paint.Align.CENTER);

        // All overlay bitmaps (wrong, line, error, same, selected) are drawn through this one
        // source rectangle sized from the selected-cell bitmap.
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

        // Right and bottom are filled in by drawGrid from the current view size.
        bgDstRect = new Rect();
        bgDstRect.top = 0;
        bgDstRect.left = 0;

        gridSrcRect = new Rect();
        gridSrcRect.top = 0;
        gridSrcRect.left = 0;
        gridSrcRect.right = gridBitmap.getWidth();
        gridSrcRect.bottom = gridBitmap.getHeight();

        gridDstRect = new Rect();

        buttonSrcRect = new Rect();
        buttonSrcRect.left = 0;
        buttonSrcRect.top = 0;
        buttonSrcRect.right = buttonBitmap.getWidth();
        buttonSrcRect.bottom = buttonBitmap.getHeight();

        // The 13 keypad slots get their coordinates on each draw in drawButtons.
        for (int i = 0; i < buttonDstRects.length; i++) buttonDstRects[i] = new Rect();
        pauseDstRect = new Rect();
        menuDstRect = new Rect();
        newGameDstRect = new Rect();
        statisticsDstRect = new Rect();

        // Stroke width is set per line in drawGrid from the cell size.
        linePaint = new Paint();
        linePaint.setColor(theme > 1 ? Color.WHITE : Color.BLACK);
        menuButtonDstRect = new Rect();
    }

    /**
     * Lays out a 5-column by 3-row keypad in the area under the board, then draws either the pause
     * or summary text or the keypad itself. Column 0 holds the menu button, undo (9) and redo
     * (10); columns 1 to 3 hold digits 1 to 9 in rows of three; column 4 holds button 11 in row 2
     * and button 12, labelled C, in row 3, and its row 1 slot takes the timer.
     */
    private void drawButtons(Canvas canvas) {
        // Example for a 1080×1920 view whose board ends at 1231: w = 196, h = (int)(689 / 3.5) =
        // 196, wb = (1080 − 980) / 6 = 16, hb = (689 − 588) / 4 = 25, so five columns with six
        // margins fill the width and three rows with four margins fill the remaining height.
        int w = (int) (getWidth() / 5.5), // button edge length
                h = (int) ((getHeight() - gridDstRect.bottom) / 3.5), // button edge height
                wb = (getWidth() - w * 5) / 6, // x button margin
                hb = (getHeight() - gridDstRect.bottom - h * 3) / 4; // y button margin

        // Digit buttons start in column 1, after one margin, the column-0 width and a second
        // margin.
        buttonDstRects[0].left = wb * 2 + w;
        buttonDstRects[0].top = gridDstRect.bottom + hb;
        buttonDstRects[0].right = buttonDstRects[0].left + w;
        buttonDstRects[0].bottom = buttonDstRects[0].top + h;

        buttonDstRects[1].left = buttonDstRects[0].right + wb;
        buttonDstRects[1].top = gridDstRect.bottom + hb;
        buttonDstRects[1].right = buttonDstRects[1].left + w;
        buttonDstRects[1].bottom = buttonDstRects[1].top + h;

        buttonDstRects[2].left = buttonDstRects[1].right + wb;
        buttonDstRects[2].top = gridDstRect.bottom + hb;
        buttonDstRects[2].right = buttonDstRects[2].left + w;
        buttonDstRects[2].bottom = buttonDstRects[2].top + h;

        // Each new keypad row starts one margin below the bottom of the row above it.
        buttonDstRects[3].left = wb * 2 + w;
        buttonDstRects[3].top = buttonDstRects[0].bottom + hb;
        buttonDstRects[3].right = buttonDstRects[3].left + w;
        buttonDstRects[3].bottom = buttonDstRects[3].top + h;

        buttonDstRects[4].left = buttonDstRects[3].right + wb;
        buttonDstRects[4].top = buttonDstRects[1].bottom + hb;
        buttonDstRects[4].right = buttonDstRects[4].left + w;
        buttonDstRects[4].bottom = buttonDstRects[4].top + h;

        buttonDstRects[5].left = buttonDstRects[4].right + wb;
        buttonDstRects[5].top = buttonDstRects[2].bottom + hb;
        buttonDstRects[5].right = buttonDstRects[5].left + w;
        buttonDstRects[5].bottom = buttonDstRects[5].top + h;

        buttonDstRects[6].left = wb * 2 + w;
        buttonDstRects[6].top = buttonDstRects[3].bottom + hb;
        buttonDstRects[6].right = buttonDstRects[6].left + w;
        buttonDstRects[6].bottom = buttonDstRects[6].top + h;

        buttonDstRects[7].left = buttonDstRects[6].right + wb;
        buttonDstRects[7].top = buttonDstRects[4].bottom + hb;
        buttonDstRects[7].right = buttonDstRects[7].left + w;
        buttonDstRects[7].bottom = buttonDstRects[7].top + h;

        buttonDstRects[8].left = buttonDstRects[7].right + wb;
        buttonDstRects[8].top = buttonDstRects[5].bottom + hb;
        buttonDstRects[8].right = buttonDstRects[8].left + w;
        buttonDstRects[8].bottom = buttonDstRects[8].top + h;

        // Undo and redo share column 0 with the menu button, which sits in row 1.
        buttonDstRects[9].left = wb;
        buttonDstRects[9].top = buttonDstRects[0].bottom + hb;
        buttonDstRects[9].right = buttonDstRects[9].left + w;
        buttonDstRects[9].bottom = buttonDstRects[9].top + h;

        buttonDstRects[10].left = wb;
        buttonDstRects[10].top = buttonDstRects[9].bottom + hb;
        buttonDstRects[10].right = buttonDstRects[10].left + w;
        buttonDstRects[10].bottom = buttonDstRects[10].top + h;

        // Button 11 sits right of button 5, in row 2, and button 12 sits below it, in row 3.
        buttonDstRects[11].left = buttonDstRects[5].right + wb;
        buttonDstRects[11].top = buttonDstRects[2].bottom + hb;
        buttonDstRects[11].right = buttonDstRects[11].left + w;
        buttonDstRects[11].bottom = buttonDstRects[11].top + h;

        buttonDstRects[12].left = buttonDstRects[8].right + wb;
        buttonDstRects[12].top = buttonDstRects[11].bottom + hb;
        buttonDstRects[12].right = buttonDstRects[12].left + w;
        buttonDstRects[12].bottom = buttonDstRects[12].top + h;

        menuButtonDstRect.left = wb;
        menuButtonDstRect.top = gridDstRect.bottom + hb;
        menuButtonDstRect.right = menuButtonDstRect.left + w;
        menuButtonDstRect.bottom = menuButtonDstRect.top + h;

        // While paused or finished the keypad is not drawn, and pressed refers to the text targets
        // instead of button indexes.
        if (game.paused || game.finished) {
            if (game.paused) {
                // The resume label grows to 1.2 times the cell height while held and is set back
                // to the cell height after drawing so later frames start from the normal size.
                resumeText.setTextSize(cellHeight * (pressed == 0 ? 1.2f : 1.0f));
                resumeText.getTextBounds(game.getString(R.string.resume_game), 0, game.getString(R.string.resume_game).length() - 1, size);
                // The hit rectangle is centred on the measured label width and spans 75% to 85% of
                // the view height; the label's baseline sits at its vertical middle.
                pauseDstRect.left = (int) ((getWidth() * 0.5f) - size.width() / 2);
                pauseDstRect.top = (int) (getHeight() * 0.75f);
                pauseDstRect.right = (int) (getWidth() * 0.5f + size.width() / 2);
                pauseDstRect.bottom = (int) (getHeight() * 0.85f);
                canvas.drawText(game.getString(R.string.resume_game), pauseDstRect.left + pauseDstRect.width() / 2, pauseDstRect.top + pauseDstRect.height() / 2, resumeText);
                resumeText.setTextSize(cellHeight);
            } else if (game.finished) {
                // Summary lines are centred in the middle 60% of the width, starting at 70% of the
                // height.
                pauseDstRect.left = (int) (getWidth() * 0.2f);
                pauseDstRect.top = (int) (getHeight() * 0.7f);
                pauseDstRect.right = (int) (getWidth() * 0.8f);
                pauseDstRect.bottom = (int) (getHeight() * 0.85f);
                // Each line is set 1.4 text heights below the previous one, using the
                // congratulation text's measured height.
                if (!isRu) finishedText2.setTextSize(cellHeight * 0.65f);
                else finishedText2.setTextSize(cellHeight * 0.6f);
                finishedText2.getTextBounds(game.getString(R.string.congrats), 0, game.getString(R.string.congrats).length() - 1, size);
                canvas.drawText(game.getString(R.string.congrats), pauseDstRect.left + pauseDstRect.width() / 2, pauseDstRect.top, finishedText2);
                canvas.drawText(game.getString(R.string.time) + ": " + game.stringTime, pauseDstRect.left + pauseDstRect.width() / 2, pauseDstRect.top + size.height() * 1.4f, finishedText2);
                // Custom puzzles have no difficulty rating, so that line is left out.
                if (!game.isCustom)
                    canvas.drawText(game.getString(R.string.difficulty) + ": " + game.puzzleDifficulty, pauseDstRect.left + pauseDstRect.width() / 2, pauseDstRect.top + size.height() * 2.8f, finishedText2);
                // Menu, New and Stats are drawn left-aligned from their rectangle's left edge
                // (finishedText has no alignment set), each enlarged while pressed, and each hit
                // area is 1.5 times the measured text width.
                finishedText.setTextSize(cellHeight * (pressed == 0 ? 1.0f : 0.75f));
                finishedText.getTextBounds("Menu", 0, 3, size);
                // Menu is centred at 14% of the width and Stats at 84%, while New is centred in
                // the view and sits slightly lower and taller.
                menuDstRect.left = (int) (getWidth() * 0.14f - size.width() / 2);
                menuDstRect.top = (int) (getHeight() * 0.85f);
                menuDstRect.right = (int) (menuDstRect.left + size.width() * 1.5);
                menuDstRect.bottom = (int) (getHeight() * 0.95f);
                canvas.drawText("Menu", menuDstRect.left, menuDstRect.top + menuDstRect.height() / 2 + size.height() * 0.5f, finishedText);
                finishedText.setTextSize(cellHeight * (pressed == 1 ? 1.25f : 1.0f));
                finishedText.getTextBounds(game.getString(R.string.new_label), 0, game.getString(R.string.new_label).length() - 1, size);
                newGameDstRect.left = (getWidth() - size.width()) / 2;
                newGameDstRect.top = (int) (getHeight() * 0.83f);
                newGameDstRect.right = (int) (newGameDstRect.left + size.width() * 1.5);
                newGameDstRect.bottom = (int) (getHeight() * 0.97f);
                canvas.drawText(game.getString(R.string.new_label), newGameDstRect.left, newGameDstRect.top + newGameDstRect.height() / 2 + size.height() * 0.5f, finishedText);
                finishedText.setTextSize(cellHeight * (pressed == 2 ? 1.0f : 0.75f));
                finishedText.getTextBounds("Stats", 0, 4, size); // statistics
                statisticsDstRect.left = (int) (getWidth() * 0.84f - size.width() / 2);
                statisticsDstRect.top = (int) (getHeight() * 0.85f);
                statisticsDstRect.right = (int) (statisticsDstRect.left + size.width() * 1.5);
                statisticsDstRect.bottom = (int) (getHeight() * 0.95f);
                canvas.drawText("Stats", statisticsDstRect.left, statisticsDstRect.top + statisticsDstRect.height() / 2 + size.height() * 0.5f, finishedText);
            }
        } else {
            // A pressed button always shows the pressed face; otherwise game.buttons[i] picks one
            // of five faces, 0 to 4, and any other value draws no face.
            for (int i = 0; i < buttonDstRects.length; i++) {
                if (pressed == i) canvas.drawBitmap(buttonPressedBitmap, buttonSrcRect, buttonDstRects[i], null);
                else {
                    switch (game.buttons[i]) {
                        case 0:
                            canvas.drawBitmap(buttonDisabledBitmap, buttonSrcRect, buttonDstRects[i], null);
                            break;
                        case 1:
                            canvas.drawBitmap(buttonBitmap, buttonSrcRect, buttonDstRects[i], null);
                            break;
                        case 2:
                            canvas.drawBitmap(buttonSelectedBitmap, buttonSrcRect, buttonDstRects[i], null);
                            break;
                        case 3:
                            canvas.drawBitmap(buttonUnactiveBitmap, buttonSrcRect, buttonDstRects[i], null);
                            break;
                        case 4:
                            canvas.drawBitmap(buttonUnactiveSelectedBitmap, buttonSrcRect, buttonDstRects[i], null);
                            break;
                    }
                }
            }
            // Icons are painted over the faces of buttons 9 and 10 and are stretched to the button
            // rectangle.
            canvas.drawBitmap(undoBitmap, buttonSrcRect, buttonDstRects[9], null);
            canvas.drawBitmap(redoBitmap, buttonSrcRect, buttonDstRects[10], null);
            canvas.drawBitmap(pressed == 20 ? menuButtonPressedBitmap : menuButtonBitmap, buttonSrcRect, menuButtonDstRect, null);

            for (int i = 0; i < 9; i++) {
                // The digit's baseline sits half a line height above the button's bottom edge,
                // using the digit paint's metrics left in fm by drawGrid.
                canvas.drawText(String.valueOf(i + 1),
                        buttonDstRects[i].left + buttonDstRects[i].width() / 2,
                        buttonDstRects[i].top + buttonDstRects[i].height() + (fm.top - fm.bottom) / 2f, text);
                // When counts are shown, a small number goes near the lower-right corner of each
                // digit button.
                if (game.showCount)
                    canvas.drawText(String.valueOf(game.count[i]),
                            buttonDstRects[i].left + buttonDstRects[i].width() * 0.75f,
                            buttonDstRects[i].top + buttonDstRects[i].height() * 0.85f, countText);
            }
            // Button 12 gets a C label placed the same way as the digits.
            canvas.drawText("C", buttonDstRects[12].left + buttonDstRects[12].width() / 2,
                    buttonDstRects[12].top + buttonDstRects[12].height() + (fm.top - fm.bottom) / 2f, text);
            // Three small rows of spaced digits are drawn inside button 11 at about 29%, 59% and
            // 50% of its height plus half a line.
            canvas.drawText("     2     ", buttonDstRects[11].left + buttonDstRects[11].width() / 2,
                    (float) (buttonDstRects[11].top + buttonDstRects[11].height() / 3.5), textType);
            canvas.drawText("      5    6", buttonDstRects[11].left + buttonDstRects[11].width() / 2,
                    (float) (buttonDstRects[11].top + buttonDstRects[11].height() / 1.7), textType);
            canvas.drawText("7          9", buttonDstRects[11].left + buttonDstRects[11].width() / 2,
                    buttonDstRects[11].top + buttonDstRects[11].height() / 2 + (fm.bottom - fm.top) /2f, textType);
            // Places the timer in the empty column-4 slot of row 1: with button 2 ending at x =
            // 848, the centre is 848 × 1.13 + 5 ≈ 963, close to column 4's centre at 962.
            canvas.drawText(game.stringTime, (float) (buttonDstRects[2].right + buttonDstRects[2].right * 0.13) + 5,
                    buttonDstRects[2].top + buttonDstRects[2].height() / 2 + (tfm.bottom - tfm.top)/2f, timeText);
        }
    }

    /**
     * Draws the background, the cell tiles, the block lines, then either the PAUSE text or the
     * highlight overlays followed by values and notes. Overlays are drawn in a fixed order (wrong,
     * row and column lines, errors, same numbers, selection), so each later one covers the earlier
     * ones in a shared cell.
     */
    private void drawGrid(Canvas canvas) {

        bgDstRect.right = getWidth();
        bgDstRect.bottom = getHeight();

        // The board takes the full width and the top 65% of the height, divided by 9.2 so there is
        // a margin; for 1080×1920 this gives cellWidth = 117 and cellHeight = 135.
        cellWidth = (int) (getWidth() / 9.2);
        cellHeight = (int) (getHeight() * 0.65 / 9.2);

        // Margins that centre the 9 cells; for 1080×1920, xm = (1080 − 1053) / 2 = 13 and ym =
        // (int)((1248 − 1215) / 2) = 16, so the board ends at 8 × 135 + 16 + 135 = 1231.
        int xm = (getWidth() - cellWidth * 9) / 2,
                ym = (int) ((getHeight() * 0.65 - cellHeight * 9) / 2);

        // All text sizes follow the cell height so the layout scales with the view; drawButtons
        // relies on these sizes having been set on this frame.
        text.setTextSize(cellHeight * 0.75f);
        countText.setTextSize(cellHeight * 0.4f);
        textBold.setTextSize(cellHeight * 0.75f);
        textType.setTextSize(cellHeight * 0.25f);
        timeText.setTextSize(cellHeight * 0.42f);
        resumeText.setTextSize(cellHeight);
        finishedText.setTextSize(cellHeight);
        finishedText2.setTextSize(cellHeight * 0.55f);
        // textType's metrics give the vertical step for notes before fm is switched to the digit
        // paint's metrics.
        fm = textType.getFontMetrics();
        // Notes use a 3×3 mini-grid with steps of a quarter cell, so notes sit at 1/4, 2/4 and 3/4
        // of the cell in each direction.
        float  xTextType = cellWidth / 4,
                yTextType = cellHeight / 4 - (fm.ascent + fm.descent)/4;
        // yText subtracts half of (ascent + descent), where the ascent is negative, so a digit's
        // glyph box is centred vertically in its cell.
        fm = text.getFontMetrics();
        tfm = timeText.getFontMetrics();
        float xText = cellWidth / 2,
                yText = cellHeight / 2 - (fm.ascent + fm.descent)/2;

        // The background bitmap is stretched over the whole view.
        canvas.drawBitmap(bgBitmap, bgSrcRect, bgDstRect, null);
        // Each of the 81 cells gets the tile bitmap; the final iteration leaves gridDstRect on the
        // bottom-right cell, whose bottom edge later code treats as the board's lower edge.
        for (int j = 0; j < 9; j++) {
            for (int k = 0; k < 9; k++) {
                gridDstRect.top = cellHeight * j + ym;
                gridDstRect.left = cellWidth * k + xm;
                gridDstRect.right = gridDstRect.left + cellWidth;
                gridDstRect.bottom = gridDstRect.top + cellHeight;

                canvas.drawBitmap(gridBitmap, gridSrcRect, gridDstRect, null);
            }
        }

        // Only i = 0, 3, 6 and 9 are stroked, giving the outer border and the 3×3 block
        // boundaries.
        for (int i = 0; i < 10; i++) {
            if ((i % 3) == 0) {
                // Lines extend past both ends by half their stroke (cellHeight / 40 against a
                // width of cellHeight / 20, e.g. 3 and 6 px for a 135 px cell) so the corners
                // close.
                linePaint.setStrokeWidth(cellHeight / 20);

                // Horizontal lines
                canvas.drawLine(xm - cellHeight / 40,
                        cellHeight * i + ym,
                        xm + cellWidth * 9 + cellHeight / 40,
                        cellHeight * i + ym,
                        linePaint);

                linePaint.setStrokeWidth(cellWidth / 20);

                // Vertical lines
                canvas.drawLine(cellWidth * i + xm,
                        ym - cellWidth / 40,
                        cellWidth * i + xm,
                        cellHeight * 9 + ym + cellWidth / 40,
                        linePaint);
            }
        }
        // While paused the values are hidden and the five letters are drawn one per cell in row 4,
        // columns 2 to 6; for k = 2 the substring is P.
        if (game.paused)
            for (int k = 2, l = 4; k < 7; k++)
                canvas.drawText("PAUSE".substring(k - 2, k - 1), cellWidth * k + xm + xText, cellHeight * l + ym + yText, textBold);
        else {
            // Draw bg for wrong tile
            for (int j = 0; j < 9; j++)
                for (int k = 0; k < 9; k++)
                    if (game.puzzle[j][k].wrong) {
                        // The first puzzle index is the column and the second the row, matching
                        // selx and sely.
                        destCellRect.left = cellWidth * j + xm;
                        destCellRect.top = cellHeight * k + ym;
                        destCellRect.bottom = destCellRect.top + cellHeight;
                        destCellRect.right = destCellRect.left + cellWidth;
                        canvas.drawBitmap(wrongBitmap, srcCellRect, destCellRect, null);
                    }

            // Draw background lines of the selected row and column
            if (game.inputType == 0 && game.lines)
                for (int j = 0; j < 9; j++)
                    for (int k = 0; k < 9; k++)
                        if ((j == selx) != (k == sely)) {
                            // Reached for every cell in the selected column or row except the
                            // selected cell itself, because the test is true when exactly one
                            // index matches; with no selection both are -1 and nothing matches.
                            destCellRect.left = cellWidth * j + xm;
                            destCellRect.top = cellHeight * k + ym;
                            destCellRect.bottom = destCellRect.top + cellHeight;
                            destCellRect.right = destCellRect.left + cellWidth;
                            canvas.drawBitmap(lineBitmap, srcCellRect, destCellRect, null);
                        }

            // Draw bg for errors
            if (game.highlightErrors)
                for (int j = 0; j < 9; j++)
                    for (int k = 0; k < 9; k++)
                        if (game.puzzle[j][k].error) {
                            // Error highlighting is drawn after the line highlight, so an error
                            // cell in the selected row or column shows the error background on
                            // top.
                            destCellRect.left = cellWidth * j + xm;
                            destCellRect.top = cellHeight * k + ym;
                            destCellRect.bottom = destCellRect.top + cellHeight;
                            destCellRect.right = destCellRect.left + cellWidth;
                            canvas.drawBitmap(errorBitmap, srcCellRect, destCellRect, null);
                        }

            // Draw bg for same numbers
            if (game.highlightSame && !game.finished) {
                // In number-first input the same-number highlight follows the number chosen on the
                // keypad; only positive numbers count.
                if (game.inputType == 1 && game.selectedNumber > 0) {
                    for (int j = 0; j < 9; j++)
                        for (int k = 0; k < 9; k++)
                            if (game.puzzle[j][k].getValue() == game.selectedNumber) {
                                // Error cells are skipped so their error background stays visible.
                                if (!game.puzzle[j][k].error) {
                                    destCellRect.left = cellWidth * j + xm;
                                    destCellRect.top = cellHeight * k + ym;
                                    destCellRect.bottom = destCellRect.top + cellHeight;
                                    destCellRect.right = destCellRect.left + cellWidth;
                                    canvas.drawBitmap(sameBitmap, srcCellRect, destCellRect, null);
                                }

                            }
                } else if (game.inputType == 0)
                    if (selx != -1 && game.puzzle[selx][sely].getValue() != 0)
                        for (int j = 0; j < 9; j++)
                            for (int k = 0; k < 9; k++)
                                if (game.puzzle[j][k].getValue() == game.puzzle[selx][sely].getValue())
                                    if (!game.puzzle[j][k].error) {
                                        // In cell-first input the highlight follows the selected
                                        // cell's value, and an empty selected cell (value 0)
                                        // highlights nothing.
                                        destCellRect.left = cellWidth * j + xm;
                                        destCellRect.top = cellHeight * k + ym;
                                        destCellRect.bottom = destCellRect.top + cellHeight;
                                        destCellRect.right = destCellRect.left + cellWidth;
                                        canvas.drawBitmap(sameBitmap, srcCellRect, destCellRect, null);
                                    }
            }

            // Draw background selected tile
            if ((game.inputType == 0 || !touch || hint) && selx > -1 && sely > -1) {
                // The selection is shown in cell-first input, after a D-pad move, or while hint is
                // set; touch selections in number-first input are not shown.
                destCellRect.left = selx * cellWidth + xm;
                destCellRect.top = sely * cellHeight + ym;
                destCellRect.bottom = destCellRect.top + cellHeight;
                destCellRect.right = destCellRect.left + cellWidth;
                canvas.drawBitmap(selectedBitmap, srcCellRect, destCellRect, null);
            }

            // Draw values and Numbers
            for (int j = 0; j < 9; j++)
                for (int k = 0; k < 9; k++)
                    if (game.puzzle[j][k].type)
                        for (int i = 0; i < 9; i++) {
                            // Cells whose type flag is set show pencil notes instead of a value;
                            // numbers[i] marks whether digit i + 1 is noted.
                            if (game.puzzle[j][k].numbers[i]) {
                                // A note is emphasised when it matches the keypad number with note
                                // highlighting on in number-first input, or matches the selected
                                // cell's value in cell-first input; an empty selected cell gives
                                // −1, which matches no note.
                                if (((game.highlightNotes && game.inputType ==  1) &&
                                        (i == game.selectedNumber - 1)) ||
                                        ((game.inputType == 0) && (selx != -1) && ((game.puzzle[selx][sely].getValue() - 1) == i))) {
                                    // textType is shared by all notes, so its colour and bold flag
                                    // are restored right after the emphasised note.
                                    textType.setFakeBoldText(true);
                                    int color = textType.getColor();
                                    textType.setColor(0xFF00AAAA);
                                    // Digit i goes to column i % 3 and row i / 3 of the mini-grid;
                                    // digit 5 (i = 4) lands at 2/4 of the width, the cell's
                                    // centre.
                                    canvas.drawText(String.valueOf(i + 1), cellWidth * j + xm + xTextType * ((i % 3) + 1),
                                            cellHeight * k + ym + yTextType * ((i / 3) + 1), textType);
                                    textType.setColor(color);
                                    textType.setFakeBoldText(false);
                                } else
                                    canvas.drawText(String.valueOf(i + 1), cellWidth * j + xm + xTextType * ((i % 3) + 1),
                                            cellHeight * k + ym + yTextType * ((i / 3) + 1), textType);
                            }
                        }
                    else
                        if (game.puzzle[j][k].changeable) {
                            // Player-entered values use the plain paint during play and switch to
                            // the bold paint once finished; non-changeable values always use the
                            // bold paint.
                            if (game.finished)
                                canvas.drawText(game.getTileString(j, k), cellWidth * j + xm + xText, cellHeight * k + ym + yText, textBold);
                            else canvas.drawText(game.getTileString(j, k), cellWidth * j + xm + xText, cellHeight * k + ym + yText, text);
                        } else canvas.drawText(game.getTileString(j, k), cellWidth * j + xm + xText, cellHeight * k + ym + yText, textBold);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN, MOVE and UP are consumed here; any other action goes to the default View handling.
        boolean rv = true;
        // In cell-first input, down, move and up inside the board all reselect, so dragging moves
        // the selection; in number-first input only touch-down reselects, because each selection
        // also writes a number.
        if (event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE ||
                event.getAction() == MotionEvent.ACTION_UP) {
            if (((event.getY() < gridDstRect.bottom) && event.getY() > 0 && game.inputType == 0) ||
                    (event.getY() < gridDstRect.bottom && event.getAction() == MotionEvent.ACTION_DOWN && game.inputType == 1)) {
                selected((int) event.getX(), (int) event.getY(), false);
            } else if ((event.getY() > gridDstRect.bottom) && event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch-down below the board only records the pressed area; the action runs on
                // release in buttonSelect. A touch exactly on the board's bottom edge does
                // neither.
                buttonPress((int) event.getX(), (int) event.getY());
            }
            // Every release is checked, so a press that started on the keypad fires only if the
            // finger lifts inside the same area.
            if (event.getAction() == MotionEvent.ACTION_UP) buttonSelect((int) event.getX(), (int) event.getY());
        } else rv = super.onTouchEvent(event);
        return rv;
    }

    /**
     * Hit-tests the touch-down against the areas valid for the current state and repaints so the
     * pressed look appears at once.
     */
    private void buttonPress(int x, int y) {
        if (game.paused) {
            if (pauseDstRect.contains(x, y)) pressed = 0;
            else pressed = -1;
        } else if (game.finished) {
            if (menuDstRect.contains(x, y)) pressed = 0;
            else if (newGameDstRect.contains(x, y)) pressed = 1;
            else if (statisticsDstRect.contains(x, y)) pressed = 2;
            else pressed = -1;
        } else {
            // The menu button is tested first; keypad matches run without early exit. If nothing
            // matches, pressed keeps its previous value, which is -1 after any completed release.
            if (menuButtonDstRect.contains(x, y)) pressed = 20;
            else for (int i = 0; i < buttonDstRects.length; i++)
                if (buttonDstRects[i].contains(x, y)) pressed = i;
        }
        invalidate();
    }

    /**
     * Releases fire codes 14 to 17 for resume, menu, new game and statistics, 20 for the menu
     * button, or the button's own index 0 to 12.
     */
    private void buttonSelect(int x, int y) {
        hint = false;
        // A release with nothing pressed does nothing more than clear hint.
        if (pressed != -1) {
            if (game.paused) {
                if (pauseDstRect.contains(x, y)) game.selectedButton(14);
            } else if (game.finished) {
                if (menuDstRect.contains(x, y)) game.selectedButton(15);
                else if (newGameDstRect.contains(x, y)) game.selectedButton(16);
                else if (statisticsDstRect.contains(x, y)) game.selectedButton(17);
            } else {
                // When pressed is 20 but the release falls outside the menu button, the pressed <
                // 13 test keeps buttonDstRects from being indexed with 20.
                if (menuButtonDstRect.contains(x, y) && pressed == 20) game.selectedButton(20);
                else if (pressed < 13)
                    if (buttonDstRects[pressed].contains(x, y)) game.selectedButton(pressed);
            }
            // The pressed state is cleared and the view repainted whether or not an action fired.
            pressed = -1;
            invalidate();
        }
    }

    /**
     * Touch input gives pixel coordinates, while D-pad input gives cell indexes that may fall
     * outside 0–8. Ignored while finished or paused.
     */
    public void selected(int x, int y, boolean dPad) {
        // hint is cleared on every accepted selection so the forced selection display ends.
        if (!game.finished && !game.paused) {
            hint = false;
            invalidate();
            if (!dPad) {
                touch = true;
                int xm = (getWidth() - cellWidth * 9) / 2,
                        ym = (int) ((getHeight() * 0.65 - cellHeight * 9) / 2);
                // Pixel-to-cell conversion uses the same margins as drawGrid. For a 1080×1920
                // view, x = 500 gives (500 − 13) / 117 = 4; integer division truncates toward
                // zero, so touches in the top or left margin (e.g. y = 10, giving −6 / 135) map to
                // index 0.
                selx = (x - xm) / cellWidth;
                sely = (y - ym) / cellHeight;
                // Touches in the right or bottom margin would give 9, so indexes are capped at 8.
                if ((selx) > 8) selx = 8;
                if ((sely) > 8) sely = 8;
            } else {
                touch = false;
                selx = x; sely = y;
                // D-pad movement wraps around the edges: below 0 becomes 8 and 9 becomes 0.
                if (selx < 0) selx = 8;
                if (selx == 9) selx = 0;
                if (sely < 0) sely = 8;
                if (sely == 9) sely = 0;
            }
            // The selection is mirrored into the game so its own logic works on the same cell.
            game.selx = selx;
            game.sely = sely;
            // In number-first input a touch writes the chosen keypad number into the new cell
            // straight away; D-pad moves only move the selection.
            if (!dPad && game.inputType == 1 && game.selectedNumber != -1)
                game.setTile(game.selectedNumber);
            invalidate();
        }
    }


    /**
     * Theme 0 and 1 load the two paper styles and theme 2 the dark style; for any other value the
     * theme-dependent fields keep whatever they already held. The icon and overlay bitmaps are the
     * same for every theme.
     */
    public void loadBitmaps(int theme) {
        if (theme == 0) {
            bgBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.old_paper_bg);
            gridBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.grid);
            buttonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.old_paper_button_normal2);
            buttonDisabledBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.old_paper_button_disabled2);
            buttonUnactiveBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.old_paper_button_unactive2);
            buttonSelectedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.old_paper_button_normal_selected);
            buttonUnactiveSelectedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.old_paper_button_unactive_selected);
            buttonPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.old_paper_button_pressed2);
        } else if (theme == 1) {
            bgBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.paper_bg);
            gridBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.grid);
            buttonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.paper_button_normal2);
            buttonDisabledBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.paper_button_disabled2);
            buttonUnactiveBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.paper_button_unactive2);
            buttonSelectedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.paper_button_normal_selected);
            buttonUnactiveSelectedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.paper_button_unactive_selected);
            buttonPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.paper_button_pressed2);
        } else if (theme == 2) {
            bgBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_bg);
            gridBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.grid_black);
            buttonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_button_normal2);
            buttonDisabledBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_button_disabled2);
            buttonUnactiveBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_button_unactive2);
            buttonSelectedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_button_normal_selected2);
            buttonUnactiveSelectedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_button_unactive_selected2);
            buttonPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_button_pressed2);
        }
        undoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.undo);
        redoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.redo);
        menuButtonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_button);
        menuButtonPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_button_pressed);
        wrongBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.wrong);
        lineBitmap =  BitmapFactory.decodeResource(this.getResources(), R.drawable.line);
        errorBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.error);
        sameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.same);
        selectedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.selected);
    }

    /**
     * Releases the pixel memory of every bitmap field that is set; the draw methods read these
     * bitmaps, so the view should not be drawn after this call unless loadBitmaps runs again.
     */
    public void recycle(){
        if (bgBitmap != null) bgBitmap.recycle();
        if (gridBitmap != null) gridBitmap.recycle();
        if (buttonBitmap != null) buttonBitmap.recycle();
        if (buttonDisabledBitmap != null) buttonDisabledBitmap.recycle();
        if (buttonUnactiveBitmap != null) buttonUnactiveBitmap.recycle();
        if (buttonSelectedBitmap != null) buttonSelectedBitmap.recycle();
        if (buttonUnactiveSelectedBitmap != null) buttonUnactiveSelectedBitmap.recycle();
        if (buttonPressedBitmap != null) buttonPressedBitmap.recycle();
        if (wrongBitmap != null) wrongBitmap.recycle();
        if (lineBitmap != null) lineBitmap.recycle();
        if (errorBitmap != null) errorBitmap.recycle();
        if (sameBitmap != null) sameBitmap.recycle();
        if (selectedBitmap != null) selectedBitmap.recycle();
        if (undoBitmap != null) undoBitmap.recycle();
        if (redoBitmap != null) redoBitmap.recycle();
        if (menuButtonBitmap != null) menuButtonBitmap.recycle();
        if (menuButtonPressedBitmap != null) menuButtonPressedBitmap.recycle();
    }
}

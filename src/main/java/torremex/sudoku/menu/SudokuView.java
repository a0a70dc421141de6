/*
 * Draws the main menu of the Sudoku activity that hosts it: a background bitmap chosen by theme,
 * the app title, and six centred text items, then turns touches into calls on that activity. The
 * constructor loads bitmaps before initialize(), because initialize() reads their sizes. Layout
 * needs the view's real size, so setDimensions() runs lazily on the first onDraw. Touch handlers
 * keep the selected/oldSelected pair current. onDraw uses that pair to enlarge the pressed item
 * and to rebuild layout when the highlight moves.
 */
package torremex.sudoku.menu;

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

public class SudokuView extends View
{
    Bitmap bgBitmap;
    Bitmap fbBitmap;

    private Rect bgSrcRect;
    private Rect fbSrcRect;
    private Rect bgDstRect;
    private Rect fbDstRect;

    private Rect titleDstRect;

    private Rect resumeDstRect;
    private Rect newGameDstRect;
    private Rect solveDstRect;
    private Rect settingsDstRect;
    private Rect statisticsDstRect;
    private Rect proDstRect;

    /**
     * Same object as the constructor's context, cast to the activity type; any other context
     * throws ClassCastException at construction.
     */
    private Sudoku sudoku;

    private Paint text;
    private Paint textDisable;

    private Paint titleText;
    /**
     * Current multiplier of the row height for the text paint; onDraw rewrites it before each
     * item, so it never keeps a per-item value between frames.
     */
    private float textSize = 0.8f;
    private float defaultTextSize = 0.8f;
    private float defaultTextBigSize = 1.0f;

    /**
     * Index of the highlighted item: -1 for none, 0 resume, 1 new game, 2 solve, 3 statistics, 4
     * settings, 5 pro. The same mapping is used by press, move and the drawing blocks.
     */
    private int selected;
    /**
     * Previous highlight, kept so the next draw also recomputes layout for the item that just lost
     * its enlarged size.
     */
    private int oldSelected;

    /**
     * One eleventh of the view height, the unit for every row height and gap.
     */
    private int height;
    private int width;

    private Rect size;

    private Context ctx;

    /**
     * Public so callers can set it false to force a full relayout on the next draw.
     */
    public boolean dimensionsSet;

    private boolean isRu;

    public SudokuView(Context context, boolean isRu)
    {
        super(context);

        sudoku = (Sudoku) context;
        ctx = context;
        dimensionsSet = false;

        selected = -1;
        this.isRu = isRu;
        // These sizes are smaller than the 0.8/1.0 defaults, and initialize() skips the promo
        // typeface when this flag is set.
        if (this.isRu) {
            defaultTextBigSize = 0.9f;
            defaultTextSize = 0.7f;
        }

        loadBitmaps(sudoku.theme);

        initialize();
    }

    public void initialize()
    {
        fbSrcRect = new Rect();
        fbSrcRect.left = 0;
        fbSrcRect.top = 0;
        fbSrcRect.right = fbBitmap.getWidth();
        fbSrcRect.bottom = fbBitmap.getHeight();
        fbDstRect = new Rect();
        bgSrcRect = new Rect();
        bgSrcRect.left = 0;
        bgSrcRect.top = 0;
        bgSrcRect.right = bgBitmap.getWidth();
        bgSrcRect.bottom = bgBitmap.getHeight();

        text = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Theme values above 1 use white text, and lower ones use black, to contrast with the
        // background picked in loadBitmaps.
        text.setColor(sudoku.theme > 1 ? Color.WHITE : Color.BLACK);
        text.setStyle(Paint.Style.FILL);
        if (!isRu) {
            text.setTypeface(sudoku.sudokuApp.getPromoFont());
        }

        textDisable = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Used only for the resume label when there is no game to continue.
        textDisable.setColor(getResources().getColor(R.color.gray));
        textDisable.setStyle(Paint.Style.FILL);
        if (!isRu) {
            textDisable.setTypeface(sudoku.sudokuApp.getPromoFont());
        }

        size = new Rect();

        titleDstRect = new Rect();
        resumeDstRect = new Rect();
        newGameDstRect = new Rect();
        solveDstRect = new Rect();
        settingsDstRect = new Rect();
        statisticsDstRect = new Rect();
        proDstRect = new Rect();

        titleText = new Paint(Paint.ANTI_ALIAS_FLAG);
        titleText.setStyle(Paint.Style.FILL);
        if (!isRu) {
            titleText.setTypeface(sudoku.sudokuApp.getPromoFont());
        }
    }

    /**
     * Builds all hit and layout rectangles from the view size. Worked example for a 1100px tall
     * view, so height is 100: title 100–200, resume 275–375, then each row starts a third of a row
     * (33px) below the previous bottom: new game 408–508, solve 541–641, settings 674–774,
     * statistics 807–907, pro 940–1040. Widths come from the text paint at its current size, so a
     * call made while an item is enlarged measures every label at the larger size.
     */
    private void setDimensions()
    {
        bgDstRect = new Rect();
        bgDstRect.left = 0;
        bgDstRect.top = 0;
        bgDstRect.right = getWidth();
        bgDstRect.bottom = getHeight();

        height = getHeight() / 11;
        width = (int) (getWidth() * 0.75);

        // Only the enabled paint follows textSize; the disabled paint always stays at the default
        // multiplier.
        text.setTextSize(height * textSize);
        textDisable.setTextSize(height * defaultTextSize);
        titleText.setTextSize(height * 1.5f);

        titleDstRect.left = (getWidth() - width) / 2;
        titleDstRect.top = height;
        titleDstRect.right = titleDstRect.left + width;
        titleDstRect.bottom = titleDstRect.top + height;

        text.getTextBounds(ctx.getString(R.string.resume_label), 0, ctx.getString(R.string.resume_label).length(), size);
        resumeDstRect.left = (getWidth() - size.width()) / 2;
        resumeDstRect.top = (int) (titleDstRect.bottom + height * 0.75);
        resumeDstRect.right = resumeDstRect.left + size.width();
        resumeDstRect.bottom = resumeDstRect.top + height;

        text.getTextBounds(ctx.getString(R.string.new_game_label), 0, ctx.getString(R.string.new_game_label).length(), size);
        // New game's box is 90% of its measured label width: a 200px label gives a 180px box,
        // starting 10px further in on each side.
        newGameDstRect.left = (int) ((getWidth() - (size.width() * 0.9)) / 2);
        newGameDstRect.top = resumeDstRect.bottom + height / 3;
        newGameDstRect.right = (int) (newGameDstRect.left + size.width() * 0.9);
        newGameDstRect.bottom = newGameDstRect.top + height;

        text.getTextBounds(ctx.getString(R.string.solve_label), 0, ctx.getString(R.string.solve_label).length(), size);
        solveDstRect.left = (getWidth() - size.width()) / 2;
        solveDstRect.top = newGameDstRect.bottom + height / 3;
        solveDstRect.right = solveDstRect.left + size.width();
        solveDstRect.bottom = solveDstRect.top + height;

        text.getTextBounds(ctx.getString(R.string.settings_label), 0, ctx.getString(R.string.settings_label).length(), size);
        settingsDstRect.left = (getWidth() - size.width()) / 2;
        settingsDstRect.top = solveDstRect.bottom + height / 3;
        settingsDstRect.right = settingsDstRect.left + size.width();
        settingsDstRect.bottom = settingsDstRect.top + height;

        text.getTextBounds(ctx.getString(R.string.statistics_label), 0, ctx.getString(R.string.statistics_label).length(), size);
        statisticsDstRect.left = (getWidth() - size.width()) / 2;
        statisticsDstRect.top = settingsDstRect.bottom + height / 3;
        statisticsDstRect.right = statisticsDstRect.left + size.width();
        statisticsDstRect.bottom = statisticsDstRect.top + height;

        text.getTextBounds(ctx.getString(R.string.pro_label), 0, ctx.getString(R.string.pro_label).length(), size);
        proDstRect.left = (getWidth() - size.width()) / 2;
        proDstRect.top = statisticsDstRect.bottom + height / 3;
        proDstRect.right = proDstRect.left + size.width();
        proDstRect.bottom = proDstRect.top + height;

        dimensionsSet = true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Layout is deferred to here because getWidth()/getHeight() are zero until the view has
        // been laid out.
        super.onDraw(canvas);

        if (!dimensionsSet) {
            setDimensions();
        }

        canvas.drawBitmap(bgBitmap, bgSrcRect, bgDstRect, null);

        // Title colour is set every frame so a theme change shows without rebuilding the paints.
        titleText.setColor(sudoku.theme > 1 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
        titleText.getTextBounds(ctx.getString(R.string.app_name), 0, ctx.getString(R.string.app_name).length(), size);
        // The baseline at 2*height is the bottom of titleDstRect.
        canvas.drawText(ctx.getString(R.string.app_name),
                        (getWidth() - size.width()) / 2,
                        height * 2,
                        titleText);

        // Resume is drawn with the enabled paint and can be enlarged only when continueButton is
        // set; otherwise it is always drawn grey at the default size.
        if (sudoku.continueButton) {
            // Each item picks the big or default multiplier. Relayout happens only when this item
            // is or was highlighted, so plain frames reuse the cached rectangles.
            textSize = (selected == 0) ? defaultTextBigSize : defaultTextSize;
            if (selected == 0 || oldSelected == 0) {
                setDimensions();
            }
            text.setTextSize(height * textSize);
            text.getTextBounds(ctx.getString(R.string.resume_label), 0, ctx.getString(R.string.resume_label).length(), size);
            // The baseline sits 0.3 of a row above the box bottom, e.g. 375 - 30 = 345 for resume
            // at height 100. The x position is re-centred from the width at the current size, so
            // an enlarged label stays centred.
            canvas.drawText(ctx.getString(R.string.resume_label),
                            (getWidth() - size.width()) / 2,
                            resumeDstRect.bottom - (height * 0.3f),
                            text);
        }
        else {
            textDisable.getTextBounds(ctx.getString(R.string.resume_label), 0, ctx.getString(R.string.resume_label).length(), size);
            canvas.drawText(ctx.getString(R.string.resume_label),
                            (getWidth() - size.width()) / 2,
                            resumeDstRect.bottom - (height * 0.3f),
                            textDisable);
        }

        textSize = (selected == 1) ? defaultTextBigSize : defaultTextSize;
        if (selected == 1 || oldSelected == 1) {
            setDimensions();
        }
        text.setTextSize(height * textSize);
        text.getTextBounds(ctx.getString(R.string.new_game_label), 0, ctx.getString(R.string.new_game_label).length(), size);
        canvas.drawText(ctx.getString(R.string.new_game_label),
                        (getWidth() - size.width()) / 2,
                        newGameDstRect.bottom - (height * 0.3f),
                        text);

        textSize = (selected == 2) ? defaultTextBigSize : defaultTextSize;
        if (selected == 2 || oldSelected == 2) {
            setDimensions();
        }
        text.setTextSize(height * textSize);
        text.getTextBounds(ctx.getString(R.string.solve_label), 0, ctx.getString(R.string.solve_label).length(), size);
        canvas.drawText(ctx.getString(R.string.solve_label),
                        (getWidth() - size.width()) / 2,
                        solveDstRect.bottom - (height * 0.3f),
                        text);

        // Statistics is drawn in statisticsDstRect and settings in settingsDstRect, so screen
        // order follows the rectangle order in setDimensions, not the order of these blocks.
        textSize = (selected == 3) ? defaultTextBigSize : defaultTextSize;
        if (selected == 3 || oldSelected == 3) {
            setDimensions();
        }
        text.setTextSize(height * textSize);
        text.getTextBounds(ctx.getString(R.string.statistics_label), 0, ctx.getString(R.string.statistics_label).length(), size);
        canvas.drawText(ctx.getString(R.string.statistics_label),
                        (getWidth() - size.width()) / 2,
                        statisticsDstRect.bottom - (height * 0.3f),
                        text);

        textSize = (selected == 4) ? defaultTextBigSize : defaultTextSize;
        if (selected == 4 || oldSelected == 4) {
            setDimensions();
        }
        text.setTextSize(height * textSize);
        text.getTextBounds(ctx.getString(R.string.settings_label), 0, ctx.getString(R.string.settings_label).length(), size);
        canvas.drawText(ctx.getString(R.string.settings_label),
                        (getWidth() - size.width()) / 2,
                        settingsDstRect.bottom - (height * 0.3f),
                        text);

        textSize = (selected == 5) ? defaultTextBigSize : defaultTextSize;
        if (selected == 5 || oldSelected == 5) {
            setDimensions();
        }
        text.setTextSize(height * textSize);
        text.getTextBounds(ctx.getString(R.string.pro_label), 0, ctx.getString(R.string.pro_label).length(), size);
        // The pro label gets its own fixed colour, changing the shared text paint.
        text.setColor(0xFFBB0000);
        canvas.drawText(ctx.getString(R.string.pro_label),
                        (getWidth() - size.width()) / 2,
                        proDstRect.bottom - (height * 0.3f),
                        text);
        // Restores the theme colour, or the next frame would draw every item in the pro colour.
        text.setColor(sudoku.theme > 1 ? Color.WHITE : Color.BLACK);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Down, up and move are consumed here, so the view receives the whole gesture. Other
        // actions go to the default View handling.
        boolean handled = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN
            || event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_MOVE) {
            handled = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                press(event.getX(), event.getY());
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                select(event.getX(), event.getY());
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                move(event.getX(), event.getY());
            }
        }
        else {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    /**
     * Hit-tests in a fixed priority order and records the old index first, so onDraw can shrink
     * the item that lost focus. Resume counts only when a game can be continued. A touch outside
     * every box clears the highlight. Redraw is requested only when the index changes.
     */
    private void press(float x, float y)
    {
        oldSelected = selected;
        if (sudoku.continueButton && resumeDstRect.contains((int) x, (int) y)) {
            selected = 0;
        }
        else if (newGameDstRect.contains((int) x, (int) y)) {
            selected = 1;
        }
        else if (solveDstRect.contains((int) x, (int) y)) {
            selected = 2;
        }
        else if (statisticsDstRect.contains((int) x, (int) y)) {
            selected = 3;
        }
        else if (settingsDstRect.contains((int) x, (int) y)) {
            selected = 4;
        }
        else if (proDstRect.contains((int) x, (int) y)) {
            selected = 5;
        }
        else {
            selected = -1;
        }
        if (oldSelected != selected) {
            invalidate();
        }
    }

    /**
     * Release runs the action of whichever box contains the finger now, not the one pressed, so
     * dragging off an item before lifting cancels it or picks another. A release outside all boxes
     * only clears the highlight.
     */
    private void select(float x, float y)
    {
        if (sudoku.continueButton && resumeDstRect.contains((int) x, (int) y)) {
            sudoku.continueGame();
        }
        else if (newGameDstRect.contains((int) x, (int) y)) {
            sudoku.startNewGameMenu();
        }
        else if (solveDstRect.contains((int) x, (int) y)) {
            sudoku.solver();
        }
        else if (statisticsDstRect.contains((int) x, (int) y)) {
            sudoku.statistics();
        }
        else if (settingsDstRect.contains((int) x, (int) y)) {
            sudoku.settings();
        }
        else if (proDstRect.contains((int) x, (int) y)) {
            sudoku.pro();
        }
        // Recorded so the next draw shrinks the released item's layout back.
        oldSelected = selected;
        selected = -1;
        // Unconditional, because the released item must return to normal size even when it
        // triggered an action.
        invalidate();
    }

    /**
     * Same hit-test and redraw rule as press, so the highlight follows the finger while it drags.
     */
    private void move(float x, float y)
    {
        oldSelected = selected;
        if (sudoku.continueButton && resumeDstRect.contains((int) x, (int) y)) {
            selected = 0;
        }
        else if (newGameDstRect.contains((int) x, (int) y)) {
            selected = 1;
        }
        else if (solveDstRect.contains((int) x, (int) y)) {
            selected = 2;
        }
        else if (statisticsDstRect.contains((int) x, (int) y)) {
            selected = 3;
        }
        else if (settingsDstRect.contains((int) x, (int) y)) {
            selected = 4;
        }
        else if (proDstRect.contains((int) x, (int) y)) {
            selected = 5;
        }
        else {
            selected = -1;
        }
        if (oldSelected != selected) {
            invalidate();
        }
    }

    /**
     * Theme 0, 1 and 2 each pick a background. Any other value leaves bgBitmap as it was.
     * Replacing the bitmap does not reset bgSrcRect, which initialize() sized from the previous
     * bitmap.
     */
    public void loadBitmaps(int theme)
    {
        if (theme == 0) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_paper_bg);
        }
        else if (theme == 1) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paper_bg);
        }
        else if (theme == 2) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);
        }
        fbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fb);

    }

    /**
     * Releases only the background bitmap's pixels. The view should not draw again afterwards,
     * since onDraw would draw that recycled bitmap.
     */
    public void recycle()
    {
        if (bgBitmap != null) {
            bgBitmap.recycle();
        }
    }
}

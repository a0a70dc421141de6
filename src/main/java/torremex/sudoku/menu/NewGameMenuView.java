/*
 * Draws a full-screen menu with a background bitmap, two titles and three underlined labels, and
 * turns taps on those labels into calls on the hosting NewGameMenu. The constructor loads the
 * bitmap and builds the paints and rectangles. Sizes that depend on the view's dimensions are
 * computed on the first onDraw, and every onDraw recomputes each label's hit rectangle. A touch
 * down records which label is under the finger so that label is drawn larger. A touch up runs the
 * action for the label under the finger and clears the selection.
 */
package torremex.sudoku.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import torremex.sudoku.R;

public class NewGameMenuView extends View {

    private Context ctx;
    private NewGameMenu newGameMenu;

    private Rect bgSrcRect;
    private Rect bgDstRect;
    private Rect startGameDstRect;
    private Rect showGamesDstRect;
    private Rect addCustomDstRect;
    private Rect size;
    private Paint titleText, buttonText;
    private int height, width;
    /**
     * Label under a pressed finger: 1 start game, 2 show custom games, 3 add custom game, -1 none.
     */
    private int selected;
    private boolean isRu;
    Bitmap bgBitmap;
    /**
     * Set by setDimensions so the layout sizes are computed once, on the first onDraw, when the
     * view already has its size.
     */
    private boolean dimensionsSet = false;

    public NewGameMenuView(Context context, boolean isRu) {
        super(context);

        // The context must be a NewGameMenu: its theme and sudokuApp are read here, and select
        // calls its methods.
        newGameMenu = (NewGameMenu) context;
        this.ctx = context;
        selected = -1;
        this.isRu = isRu;

        // loadBitmaps must run before initialize, which reads the bitmap's width and height for
        // the source rectangle.
        loadBitmaps(newGameMenu.theme);

        initialize();

    }

    public void initialize() {

        bgSrcRect = new Rect();
        bgSrcRect.left = 0;
        bgSrcRect.top = 0;
        bgSrcRect.right = bgBitmap.getWidth();
        bgSrcRect.bottom = bgBitmap.getHeight();

        // Initialize Text
        titleText = new Paint(Paint.ANTI_ALIAS_FLAG);
        titleText.setStyle(Paint.Style.FILL);
        if (!isRu) titleText.setTypeface(newGameMenu.sudokuApp.getPromoFont());


        buttonText = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonText.setStyle(Paint.Style.FILL);
        if (!isRu) buttonText.setTypeface(newGameMenu.sudokuApp.getPromoFont());
        buttonText.setUnderlineText(true);


        // Initialize Rects
        startGameDstRect = new Rect();
        showGamesDstRect = new Rect();
        addCustomDstRect = new Rect();

        int txtColor;
        // Themes above 1 draw white text; lower ones draw black.
        if (newGameMenu.theme > 1)
            txtColor = getResources().getColor(R.color.white);
        else
            txtColor = getResources().getColor(R.color.black);

        titleText.setColor(txtColor);
        buttonText.setColor(txtColor);

        // Scratch rectangle reused by every getTextBounds call in onDraw.
        size = new Rect();

    }

    private void setDimensions() {
        bgDstRect = new Rect();
        bgDstRect.left = 0;
        bgDstRect.top = 0;
        bgDstRect.right = getWidth();
        bgDstRect.bottom = getHeight();

        // The height is split into 11 rows. For example, a 1100-pixel-tall view gives rows of 100,
        // so button text is 70 px and the title is 120 px, or 110 for Russian.
        height = getHeight() / 11;
        width = (int) (getWidth() * 0.75);

        buttonText.setTextSize(height * 0.7f);

        if (isRu) {
            titleText.setTextSize(height * 1.1f);
        } else {
            titleText.setTextSize(height * 1.2f);
        }


        dimensionsSet = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!dimensionsSet)
            setDimensions();

        canvas.drawBitmap(bgBitmap, bgSrcRect, bgDstRect, null);

        titleText.getTextBounds(ctx.getString(R.string.new_game_label), 0, ctx.getString(R.string.new_game_label).length(), size);
        // Text is centred by subtracting its measured width from the view width. The title
        // baseline sits at 2.5 rows, for example y = 250 with 100-pixel rows.
        canvas.drawText(ctx.getString(R.string.new_game_label), (getWidth() - size.width()) / 2, 2.5f * height, titleText);


        // A pressed label is drawn at 0.8 of a row instead of 0.7; at a 100-pixel row that is 80
        // px against 70.
        buttonText.setTextSize(selected == 1 ? height * 0.8f : height * 0.7f);
        buttonText.getTextBounds(ctx.getString(R.string.start_game), 0, ctx.getString(R.string.start_game).length(), size);
        startGameDstRect.left = (getWidth() - size.width()) / 2;
        // The hit rectangle runs from one text height above the baseline at row 4 to half a text
        // height below it, so a tap on the underline still counts. The other two labels'
        // rectangles stop at their baselines.
        startGameDstRect.top = 4 * height - size.height();
        startGameDstRect.right = startGameDstRect.left + size.width();
        startGameDstRect.bottom = (int) (startGameDstRect.top + 1.5*size.height());
        // Only the start-game label is bold, so fake bold is switched off again before the next
        // labels are drawn.
        buttonText.setFakeBoldText(true);
        canvas.drawText(ctx.getString(R.string.start_game), (getWidth() - size.width()) / 2, 4f * height, buttonText);
        buttonText.setFakeBoldText(false);


        titleText.getTextBounds(ctx.getString(R.string.custom_game_label), 0, ctx.getString(R.string.custom_game_label).length(), size);
        canvas.drawText(ctx.getString(R.string.custom_game_label), (getWidth() - size.width()) / 2, 7.5f * height, titleText);

        buttonText.setTextSize(selected == 2 ? height * 0.8f : height * 0.7f);
        buttonText.getTextBounds(ctx.getString(R.string.show_custom_games), 0, ctx.getString(R.string.show_custom_games).length(), size);
        showGamesDstRect.left = (getWidth() - size.width()) / 2;
        showGamesDstRect.top = (int) (8.5f * height - size.height());
        showGamesDstRect.right = showGamesDstRect.left + size.width();
        showGamesDstRect.bottom = showGamesDstRect.top + size.height();
        canvas.drawText(ctx.getString(R.string.show_custom_games), (getWidth() - size.width()) / 2, 8.5f * height, buttonText);

        buttonText.setTextSize(selected == 3 ? height * 0.8f : height * 0.7f);
        buttonText.getTextBounds(ctx.getString(R.string.add_custom_game), 0, ctx.getString(R.string.add_custom_game).length(), size);
        addCustomDstRect.left = (getWidth() - size.width()) / 2;
        addCustomDstRect.top = (int) (9.5f * height - size.height());
        addCustomDstRect.right = addCustomDstRect.left + size.width();
        addCustomDstRect.bottom = addCustomDstRect.top + size.height();
        canvas.drawText(ctx.getString(R.string.add_custom_game), (getWidth() - size.width()) / 2, 9.5f * height, buttonText);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean done = false;

        // Down, up and move are consumed so this view keeps receiving the rest of the gesture; any
        // other action goes to View's default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_MOVE) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                press(event.getX(), event.getY());
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                select(event.getX(), event.getY());
            }

            done = true;
        }
        return done || super.onTouchEvent(event);
    }

    private void press(float x, float y) {

        // The rectangles are filled only in onDraw, so before the first draw they are empty and no
        // label can be hit.
        if (startGameDstRect.contains((int)x, (int)y))
            selected = 1;
        else if (showGamesDstRect.contains((int)x, (int)y))
            selected = 2;
        else if (addCustomDstRect.contains((int)x, (int)y))
            selected = 3;
        else
            selected = -1;
        invalidate();
    }

    private void select(float x, float y) {

        if (startGameDstRect.contains((int)x, (int)y))
            newGameMenu.startNewGameDialog();
        else if (showGamesDstRect.contains((int)x, (int)y))
            newGameMenu.showCustomGames();
        else if (addCustomDstRect.contains((int)x, (int)y))
            newGameMenu.addNewCustomGame();
        // The selection is cleared after every up, whether or not an action ran, and the redraw
        // returns the label to its normal size.
        selected = -1;
        invalidate();
    }

    public void loadBitmaps(int theme) {
        // Themes 0, 1 and 2 choose old_paper_bg, paper_bg and black_bg respectively. The bitmap is
        // decoded here and freed only by recycle.
        if (theme == 0) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_paper_bg);
        } else if (theme == 1) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paper_bg);
        } else if (theme == 2) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);
        }
    }

    /**
     * NewGameMenu calls this from onDestroy, after which the bitmap can no longer be drawn.
     */
    public void recycle() {
        if (bgBitmap != null) bgBitmap.recycle();

    }

}

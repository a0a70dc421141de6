/*
 * Draws the statistics screen on a canvas: a themed background bitmap, a centred overall title
 * with two total lines, then six difficulty sections separated by lines. The host Statistics
 * activity supplies the theme, font and prepared strings. The constructor loads bitmaps before
 * calling initialize, which reads the bitmap size. Vertical placement uses a running y that grows
 * by measured text height plus a margin.
 */
package torremex.sudoku.statistics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import torremex.sudoku.R;

public class StatisticsView extends View {

    private Statistics statistics;
    private Context ctx;
    private int height;
    private int margin;

    private Paint paint;
    private Rect bgDstRect;
    private Rect bgSrcRect;
    private Paint textPaint;
    public boolean dimensionsSet;
    private Paint textPaintRight;
    Bitmap bgBitmap;
    Bitmap fbBitmap;
    private Paint titleTextPaint;
    private float textSize = 0.7f;
    private boolean isRu;
    private Rect size;

    public StatisticsView(Context context, boolean ru) {
        super(context);
        // The context is cast to Statistics, so the view works only when hosted by that activity;
        // any other context throws ClassCastException.
        statistics = (Statistics) context;
        ctx = context;
        dimensionsSet = false;
        this.isRu = ru;
        // Russian text gets a smaller scale factor, 0.6 instead of 0.7.
        if (this.isRu)
            this.textSize = 0.6f;

        loadBitmaps(statistics.theme);
        initialize();
    }

    public void initialize() {
        final int COLOR_LIGHT = 0xFFBB8888;
        final int COLOR_DARK = 0xFF220000;

        bgSrcRect = new Rect();
        bgSrcRect.left = 0;
        bgSrcRect.top = 0;
        bgSrcRect.right = bgBitmap.getWidth();
        bgSrcRect.bottom = bgBitmap.getHeight();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Themes above 1 get light text for the dark background, and themes 0 and 1 get dark text.
        textPaint.setColor(statistics.theme > 1 ? COLOR_LIGHT : COLOR_DARK);
        textPaint.setStyle(Paint.Style.FILL);

        this.textPaintRight = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaintRight.setColor(statistics.theme > 1 ? COLOR_LIGHT
                : COLOR_DARK);
        this.textPaintRight.setStyle(Paint.Style.FILL);
        this.textPaintRight.setTextAlign(Paint.Align.RIGHT);

        titleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titleTextPaint.setStyle(Paint.Style.FILL);
        titleTextPaint.setColor(statistics.theme > 1 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
        titleTextPaint.setFakeBoldText(true);

        // Russian keeps the default typeface. Other languages use sans serif for body text and the
        // app's promo font for titles.
        if (!isRu) {
            textPaint.setTypeface(Typeface.SANS_SERIF);
            textPaintRight.setTypeface(Typeface.SANS_SERIF);
            titleTextPaint.setTypeface(statistics.sudokuApp.getPromoFont());
        }

        paint = new Paint();
        paint.setColor(0xFF909090);
        paint.setStyle(Paint.Style.FILL);
        // Paint for the divider lines, whose 5-pixel thickness comes from the stroke width.
        paint.setStrokeWidth(5);

        size = new Rect();
    }

    /**
     * Sizes depend on getWidth and getHeight, so this waits for the first draw. The dimensionsSet
     * flag makes it run only once.
     */
    private void setDimensions() {
        bgDstRect = new Rect();
        bgDstRect.left = 0;
        bgDstRect.top = 0;
        bgDstRect.right = getWidth();
        bgDstRect.bottom = getHeight();

        // The height is split into 26 row units. For a 1300-pixel view, height is 50, body text is
        // 50 × 0.7 × 0.75 = 26.25, the title is 50 × 1.2 × 0.7 = 42 and the margin is 13.
        height = getHeight() / 26;
        textPaint.setTextSize((height * this.textSize) * 0.75f);
        textPaintRight.setTextSize((height * this.textSize) * 0.75f);
        titleTextPaint.setTextSize((height * 1.2f) * this.textSize);
        margin = (int) (getHeight() * .01);
        dimensionsSet = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dimensionsSet)
            setDimensions();
        canvas.drawBitmap(bgBitmap, bgSrcRect, bgDstRect, null);

        String text = ctx.getString(R.string.overall);
        int y = height + margin;

        // Overall title
        titleTextPaint.getTextBounds(text, 0, text.length(), size);
        // Centres the text horizontally by subtracting the measured width from the view width; y
        // is the text baseline.
        canvas.drawText(text, (getWidth() - size.width()) / 2, y, titleTextPaint);
        text = statistics.overallFinished;
        y += size.height() + (margin * 2);

        // Line spacing is measured with the title paint even for body lines drawn with textPaint.
        titleTextPaint.getTextBounds(text, 0, text.length(), size);
        canvas.drawText(text, margin, y, textPaint);
        text = statistics.overallTime;
        y += size.height()
                + (margin / 2);

        titleTextPaint.getTextBounds(text, 0, text.length(), size); 
        canvas.drawText(text, margin,
                y, textPaint);

        // Difficulty sections
        for (int i = 0; i < 6; i++) {
            // Each section has a divider, a centred difficulty name, then finished on the left and
            // time on the right on one baseline, then average on the left and best on the right on
            // the next, read from list in that order.
            y += (margin * 2);
            canvas.drawLine(0, y, getWidth(), y, paint);
            String text1 = statistics.list.get(i * 5);
            titleTextPaint.getTextBounds(text1, 0, text1.length(), size);
            y += (margin * 2) + (size.height() / 2);
            canvas.drawText(text1, (getWidth() - size.width()) / 2, y, titleTextPaint);
            String text2 = statistics.list.get(i * 5 + 1);
            y += size.height() + margin;

            titleTextPaint.getTextBounds(text2, 0, text2.length(), size);
            canvas.drawText(text2, margin, y, textPaint);
            String text3 = statistics.list.get(i * 5 + 2);
            titleTextPaint.getTextBounds(text3, 0, text3.length(), size); 
            canvas.drawText(text3, getWidth() - margin, y, textPaintRight);
            String text4 = statistics.list.get(i * 5 + 3);
            // Spacing before the second row uses the bounds of text3, the last string measured.
            y += size.height()
                    + (margin / 2);

            titleTextPaint.getTextBounds(text4, 0, text4.length(), size); 
            canvas.drawText(text4, margin, y, textPaint);
            String text5 = statistics.list.get(i * 5 + 4);
            titleTextPaint.getTextBounds(text5, 0, text5.length(), size); 
            canvas.drawText(text5, getWidth() - margin, y, textPaintRight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero spec (unspecified mode, size 0) is swapped for AT_MOST with size 0, for which
        // getDefaultSize returns the spec size instead of the suggested minimum.
        if (heightMeasureSpec == 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.AT_MOST);
        }
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Chooses the background by theme 0, 1 or 2; any other value leaves bgBitmap unchanged.
     */
    public void loadBitmaps(int theme) {
        // Loading required bitmaps
        if (theme == 0)
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.old_paper_bg);
        else if (theme == 1)
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paper_bg);
        else if (theme == 2)
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_bg);
        fbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fb);
    }

    public void recycle() {
        // Only the background is recycled, and the null check covers a theme that loaded none.
        if (bgBitmap != null) {
            bgBitmap.recycle();
        }
    }
}

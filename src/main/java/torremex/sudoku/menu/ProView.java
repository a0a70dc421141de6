/*
 * Fills the whole view with the bitmap held by the hosting Pro activity, stretched to the view's
 * size, and calls that activity's pro() on each touch down.
 */
package torremex.sudoku.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class ProView extends View {

    private Pro pro;

    public ProView(Context context) {
        super(context);
        pro = (Pro)context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect srcRect = new Rect(0, 0, pro.bitmap.getWidth(), pro.bitmap.getHeight());
        Rect dstRect = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(pro.bitmap, srcRect, dstRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pro.pro();
        }

        // Every event is consumed, so the later events of each gesture also arrive here.
        return true;
    }

}

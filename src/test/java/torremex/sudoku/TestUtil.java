package torremex.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import torremex.sudoku.menu.Sudoku;

/** Drives the canvas-drawn screens as a finger would: draw them once, then touch them. */
public final class TestUtil {

    private TestUtil() {
    }

    /** Starts the launcher activity, which copies the puzzle database on first start. */
    public static Sudoku startApp() {
        return Robolectric.buildActivity(Sudoku.class).setup().get();
    }

    /** The activity's own canvas view: the content view, or the last child of its layout. */
    public static View screen(Activity activity) {
        View v = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(((ViewGroup) v).getChildCount() - 1) : v;
    }

    /** Draws the view once so it lays out its hit areas. */
    public static void draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }

    /** A press and release at one point, at fractions of the view's size. */
    public static void tap(View view, float fx, float fy) {
        float x = view.getWidth() * fx, y = view.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}

package torremex.sudoku;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Test-only: Robolectric's default graphics mode measures no text, which leaves the canvas menus'
 * label hit areas empty; here a label is as wide as half its text size per character.
 */
@Implements(Paint.class)
public class ShadowTextPaint extends ShadowPaint {

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        float size = getTextSize();
        bounds.set(0, (int) -size, (int) (size * 0.5f * (end - start)), 0);
    }
}

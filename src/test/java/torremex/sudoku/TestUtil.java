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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import torremex.sudoku.game.Game;
import torremex.sudoku.menu.NewGameMenu;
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
        tapAt(view, view.getWidth() * fx, view.getHeight() * fy);
    }

    /** Taps cell (col, row) of a board laid out as Game, Solver and NewCustom lay it out. */
    public static void tapCell(View v, int col, int row) {
        int cw = (int) (v.getWidth() / 9.2), ch = (int) (v.getHeight() * 0.65 / 9.2);
        int xm = (v.getWidth() - cw * 9) / 2, ym = (int) ((v.getHeight() * 0.65 - ch * 9) / 2);
        tapAt(v, xm + cw * col + cw / 2f, ym + ch * row + ch / 2f);
    }

    /** Taps the button slot (col 0..4, row 0..2) of the pad below such a board. */
    public static void tapButton(View v, int col, int row) {
        int ch = (int) (v.getHeight() * 0.65 / 9.2);
        int bottom = (int) ((v.getHeight() * 0.65 - ch * 9) / 2) + 9 * ch;
        int w = (int) (v.getWidth() / 5.5), h = (int) ((v.getHeight() - bottom) / 3.5);
        int wb = (v.getWidth() - w * 5) / 6, hb = (v.getHeight() - bottom - h * 3) / 4;
        tapAt(v, wb * (col + 1) + w * col + w / 2f, bottom + hb * (row + 1) + h * row + h / 2f);
    }

    private static void tapAt(View view, float x, float y) {
        draw(view);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Main menu, New game, Start game, then the level in the difficulty list. */
    public static ActivityController<Game> newGame(int level) {
        startApp();
        NewGameMenu menu = Robolectric.buildActivity(NewGameMenu.class).setup().get();
        tap(screen(menu), 0.5f, 3.8f / 11);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(level);
        return Robolectric.buildActivity(Game.class, nextStarted(menu)).setup();
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}

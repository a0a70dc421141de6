/*
 * Robolectric tests of a running Game: its context menu items, finishing a board, resuming a game
 * that was left, live preference changes, and the banner and interstitial timing. Each game starts
 * through TestUtil.newGame with a difficulty index. The helpers here and in GameTest read the
 * board, find solutions and type digits. Menu items are fired by id straight through
 * onContextItemSelected, so the menu itself is never shown. Play time passes only when a test
 * advances the main looper.
 */
package torremex.sudoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import torremex.sudoku.R;
import torremex.sudoku.SudokuApplication;
import torremex.sudoku.TestUtil;
import torremex.sudoku.menu.PreferencesActivity;
import torremex.sudoku.menu.Sudoku;
import torremex.sudoku.statistics.Statistics;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    static void menu(Game game, int id) {
        // Builds an item that holds only the id and hands it straight to the game's handler.
        game.onContextItemSelected(new RoboMenuItem(id));
    }

    /**
     * Reads the board row by row into 81 digits. puzzle is indexed [x][y], so y is the outer loop.
     */
    static String board(Game game) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                sb.append(game.puzzle[x][y].getValue());
        return sb.toString();
    }

    @Test
    public void gameMenuItemsDoTheirWork() {
        Game game = TestUtil.newGame(0).get();
        String givens = board(game);
        TestUtil.tapButton(game.gameview, 0, 0); // the menu button
        // The menu opened by the pad's menu button has seven items, read from the window's private
        // field.
        assertEquals(7, TestUtil.<ContextMenu>field(game.getWindow(), "mContextMenu").size());

        int[] c = GameTest.empty(game);
        // A digit that is surely wrong: the solution plus one, wrapping 9 to 1 (9 % 9 + 1 = 1).
        int wrong = GameTest.solution(game, c[0], c[1]) % 9 + 1;
        TestUtil.tapCell(game.gameview, c[0], c[1]);
        GameTest.digit(game, wrong);
        menu(game, R.id.game_menu_check);
        // Check marks the cell wrong and shows the error toast.
        assertTrue(game.puzzle[c[0]][c[1]].wrong);
        assertEquals(game.getString(R.string.check_err), ShadowToast.getTextOfLatestToast());

        menu(game, R.id.game_menu_reset);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // A confirmed reset clears every entry and leaves only the givens.
        assertEquals(givens, board(game));

        menu(game, R.id.game_menu_hint);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The hint selects the cell it fills, so selx and sely point at it.
        int[] h = {game.selx, game.sely};
        assertEquals(GameTest.solution(game, h[0], h[1]), game.puzzle[h[0]][h[1]].getValue());
        // Exactly one more cell is filled than in the givens.
        assertEquals(givens.replace("0", "").length() + 1, board(game).replace("0", "").length());

        menu(game, R.id.game_menu_generate_notes);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        c = GameTest.empty(game);
        int d = GameTest.solution(game, c[0], c[1]);
        // Generated notes include the right digit and leave out a digit given in the same row.
        assertTrue(game.puzzle[c[0]][c[1]].numbers[d - 1]);
        assertFalse(game.puzzle[c[0]][c[1]].numbers[GameTest.givenInRow(game, c[1]) - 1]);
        menu(game, R.id.game_menu_clear_notes);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After notes are cleared, the cell's type flag is false.
        assertFalse(game.puzzle[c[0]][c[1]].type);

        menu(game, R.id.game_menu_pause);
        String paused = game.stringTime;
        // While paused, three seconds pass without the shown time changing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(paused, game.stringTime);
        // A tap at 80% of the height hits Resume, and the clock then moves again.
        TestUtil.tap(game.gameview, 0.5f, 0.8f); // the Resume text
        assertFalse(game.paused);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(paused.equals(game.stringTime));

        menu(game, R.id.game_menu_setttings);
        assertEquals(PreferencesActivity.class.getName(), TestUtil.nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void aFullBoardFinishesRecordsStatisticsAndOffersStats() {
        // Index 2 is the medium level, as asserted below.
        Game game = TestUtil.newGame(2).get();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                if (game.puzzle[x][y].getValue() == 0) {
                    TestUtil.tapCell(game.gameview, x, y);
                    GameTest.digit(game, GameTest.solution(game, x, y));
                }
        assertTrue(game.finished);
        // 2.5 seconds of looper time display as 0:02.
        assertEquals("0:02", game.stringTime);
        assertEquals(game.getString(R.string.medium), game.puzzleDifficulty);
        SharedPreferences stats = game.getSharedPreferences("stats", 0);
        assertEquals(1, stats.getInt("countm", 0));
        // For a first medium win, the best time equals the total medium time.
        assertEquals(stats.getLong("timem", 0), stats.getLong("bestm", -1));
        assertEquals(1, stats.getInt("countoverall", 0));
        // Keys still reach the finished board: retyping the last digit counts no second game, and
        // a hint finds no empty cell and returns.
        int last = game.puzzle[game.selx][game.sely].getValue();
        // Null key events are passed, so only the key code is used here.
        game.onKeyDown(KeyEvent.KEYCODE_DEL, null);
        game.onKeyDown(KeyEvent.KEYCODE_0 + last, null);
        assertEquals(1, stats.getInt("countm", 0));
        menu(game, R.id.game_menu_hint);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);

        // The Stats text on the end screen sits near the lower right, at 87% across and 90% down.
        TestUtil.tap(game.gameview, 0.87f, 0.9f); // Stats on the end screen
        assertEquals(Statistics.class.getName(), TestUtil.nextStarted(game).getComponent().getClassName());
        // Opening statistics also finishes the game screen.
        assertTrue(game.isFinishing());
    }

    @Test
    public void resumeReopensTheLeftGameAsItWas() {
        ActivityController<Game> controller = TestUtil.newGame(1);
        Game game = controller.get();
        int[] c = GameTest.empty(game);
        TestUtil.tapCell(game.gameview, c[0], c[1]);
        GameTest.digit(game, 3);
        int[] n = GameTest.empty(game);
        TestUtil.tapCell(game.gameview, n[0], n[1]);
        // Pad slot at column 4, row 1 switches input to notes, so the 8 typed next is stored as
        // numbers[7].
        TestUtil.tapButton(game.gameview, 4, 1);
        GameTest.digit(game, 8);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        String left = board(game);
        // Tearing the activity down saves the game, which the launcher then offers to resume.
        controller.pause().stop().destroy();

        Sudoku sudoku = TestUtil.startApp();
        assertTrue(sudoku.continueButton);
        TestUtil.tap(TestUtil.screen(sudoku), 0.5f, 3.25f / 11);
        Game again = Robolectric.buildActivity(Game.class, TestUtil.nextStarted(sudoku)).setup().get();
        assertEquals(left, board(again));
        assertTrue(again.puzzle[n[0]][n[1]].numbers[7]);
        // Both the board and the elapsed time come back as they were.
        assertEquals("0:02", again.stringTime);
    }

    @Test
    public void settingsChangeWhatTheOpenGameReads() {
        Game game = TestUtil.newGame(0).get();
        // Selects the centre cell so the test can see a later change drop the selection.
        TestUtil.tapCell(game.gameview, 4, 4);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        ((ListPreference) settings.findPreference("theme")).setValue("2");
        assertEquals(2, game.theme);
        // Draws once so the view picks up the cleared selection.
        TestUtil.draw(game.gameview);
        // Any change in input type 0 drops the selection, in the view too.
        assertEquals(-1, game.selx);
        assertEquals(-1, game.gameview.selx);
        ((CheckBoxPreference) settings.findPreference("lines")).setChecked(true);
        assertTrue(game.lines);
        ((CheckBoxPreference) settings.findPreference("errors")).setChecked(false);
        assertFalse(game.highlightErrors);
        ((ListPreference) settings.findPreference("input_type")).setValue("1");
        assertEquals(1, game.inputType);
    }

    @Test
    public void bannerSitsAboveTheBoardAndTheInterstitialWaitsFiveMinutes() throws Exception {
        Game game = TestUtil.newGame(0).get();
        View banner = ((ViewGroup) game.gameview.getParent()).getChildAt(0);
        // The banner is 50 dp tall in pixels. At density 2 that is 100 px.
        assertEquals(Math.round(50 * game.getResources().getDisplayMetrics().density), banner.getHeight());
        // The board view starts right at the banner's bottom and still gets a positive height.
        assertEquals(banner.getBottom(), game.gameview.getTop());
        assertTrue(game.gameview.getHeight() > 0);

        SudokuApplication app = game.sudokuApp;
        // Right after loading, no interstitial is allowed.
        assertFalse(app.canShowInterstitial());
        Field load = SudokuApplication.class.getDeclaredField("loadTime");
        load.setAccessible(true);
        // Moving loadTime 301 seconds into the past passes the five-minute wait by one second.
        load.setLong(app, load.getLong(app) - 301000);
        assertTrue(app.canShowInterstitial());
        game.onBackPressed();
        // After a back press the check is false again, so leaving the game starts the wait over.
        assertFalse(app.canShowInterstitial());
    }
}

package torremex.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torremex.sudoku.menu.NewGameMenu;
import torremex.sudoku.menu.Sudoku;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsFontsAndDatabaseAndTheMenuOpensNewGame() {
        Sudoku sudoku = TestUtil.startApp();

        SudokuApplication app = (SudokuApplication) sudoku.getApplication();
        assertNotNull(app.getFont());
        assertNotNull(app.getPromoFont());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(sudoku.getDatabasePath("database_sudoku4").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select count(*) from puzzle", null);
        c.moveToFirst();
        assertEquals(300, c.getInt(0));
        c.close();
        c = db.rawQuery("select count(*) from sqlite_master where name = 'custom'", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        db.close();

        assertFalse(sudoku.continueButton);
        View menu = TestUtil.screen(sudoku);
        TestUtil.draw(menu);
        // Resume is grey with no game left, so a touch on it opens nothing.
        TestUtil.tap(menu, 0.5f, 3.25f / 11);
        assertNull(TestUtil.nextStarted(sudoku));
        TestUtil.tap(menu, 0.5f, 4.6f / 11);
        assertEquals(NewGameMenu.class.getName(), TestUtil.nextStarted(sudoku).getComponent().getClassName());
    }
}

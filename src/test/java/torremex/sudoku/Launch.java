package torremex.sudoku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torremex.sudoku.menu.Sudoku;

/** Starts the app in its host, Robolectric, as a phone's launcher would: see README. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        Sudoku sudoku = Robolectric.buildActivity(Sudoku.class).setup().get();
        System.out.println("Started " + sudoku.getApplication().getClass().getName()
                + ", showing " + TestUtil.screen(sudoku).getClass().getName());
    }
}

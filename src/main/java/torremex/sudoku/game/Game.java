/*
 * Runs one Sudoku game screen. It loads a new bundled puzzle, a continued game from saved
 * preferences, or a stored custom puzzle from the database, then keeps the 9x9 GameTile board in
 * step with the GameView. Each board change (setTile, undo/redo, hint, note commands) records a
 * snapshot in the history map, then refreshes conflict flags in searchError and digit counts in
 * countNumbers, which also detects completion. A Handler task adds play time until the game is
 * paused or finished. State is written back on pause and stop, and completed standard games add to
 * statistics preferences.
 */
package torremex.sudoku.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import torremex.sudoku.DatabaseHelper;
import torremex.sudoku.R;
import torremex.sudoku.SudokuApplication;
import torremex.sudoku.Utils;
import torremex.sudoku.menu.NewGameMenu;
import torremex.sudoku.menu.PreferencesActivity;
import torremex.sudoku.randomizer.DiagramNumbersRandomizer;
import torremex.sudoku.randomizer.DiagramRandomizer;
import torremex.sudoku.solver.solver.SolverResult;
import torremex.sudoku.solver.solver.SudokuSolver;
import torremex.sudoku.statistics.Statistics;

/**
 * Activity that owns the board, the undo history and the play timer for one game.
 */
public class Game extends Activity {

    /**
     * Intent extra key for the starting difficulty; it is read only on the first-launch path in
     * onCreate and defaults to diff_m.
     */
    public static final String difficulty = "torremex.sudoku.difficulty";
    /**
     * Intent extra key for a custom puzzle id; an absent extra yields -10, which marks a standard
     * game.
     */
    public static final String CUSTOM_ID = "torremex.sudoku.customId";

    /**
     * Sentinel difficulty meaning the board is restored from saved strings instead of a fresh
     * bundled puzzle; every custom game also uses it.
     */
    public final static int diff_cont = -1;
    /**
     * Default difficulty, code 2, used when neither an intent extra nor saved data gives one.
     */
    public final static int diff_m = 2;

    /**
     * 0 makes a pressed digit write straight into the selected cell; any other value makes digit
     * buttons and keys only choose selectedNumber, which Enter then writes.
     */
    public int inputType;
    public boolean highlightErrors;
    public boolean highlightSame;
    private DatabaseHelper dbHelper;

    public boolean showCount;
    public boolean lines;
    public GameView gameview;

    public SudokuApplication sudokuApp;

    private Toast toast;

    /**
     * Set by pause() and cleared by resume(); while true, onKeyDown passes keys to the default
     * handling, so the board cannot change.
     */
    public boolean paused = false;

    //mode gry: -1=Continue, 0=VE, 1=E, 2=M, 3=H, 4=VH, 5=Extreme
    private int game_diff = 2;

    //kolejne obecne zmienne gry
    public int selectedNumber = -1;
    /**
     * Note-entry mode toggled by button 11: when true, setTile flips a note digit instead of
     * writing the cell value.
     */
    private boolean type = false;
    /**
     * Set only in gameFinished; it blocks a second completion, skips saving in onPause/onStop and
     * disables Enter input.
     */
    public boolean finished = false;
    /**
     * Solved grid as 81 digits in the same row-major order as game_string; hint and wrongCheck
     * index it with y*9+x for puzzle[x][y].
     */
    private String fullPuzzleString = "";
    /**
     * One character per cell in row-major order, '0' for empty; which nonzero cells are givens
     * comes from change_string.
     */
    private String game_string = "";
    /**
     * Parallel 81-character mask where '1' marks a cell the player may edit and '0' a given, the
     * format changeToString writes.
     */
    private String change_string = "";
    /**
     * Notes as 729 characters, nine per cell in cell order, '1' at offset m meaning note digit m+1
     * is set; an empty string means no notes.
     */
    private String small_string = "";
    public String stringTime = "0:0";
    public String puzzleDifficulty = "";
    /**
     * Elapsed play time in milliseconds, added to by mUpdateTimeTask and saved with the game.
     */
    private long time;
    /**
     * Display codes for the 13 on-screen buttons: indexes 0-8 are digits 1-9, 9 undo, 10 redo, 11
     * note mode, 12 erase.
     */
    public int[] buttons;
    /**
     * Cleared when the restored game had already finished, so completing it again adds no second
     * statistics entry.
     */
    private boolean saveStats = true;
    public int theme = 0;

    //zmienne kontrolujace zmiane gier
    public int selx = -1, sely = -1;
    /**
     * Number 1-50 of the bundled puzzle at the current difficulty.
     */
    private int puzzleNumber = 1;
    /**
     * -10 means no custom puzzle; onCreate derives isCustom from this value.
     */
    private int customGameId = -10;
    /**
     * Real difficulty of the board. It is kept apart from game_diff because game_diff becomes
     * diff_cont when continuing, and it picks the statistics keys.
     */
    private int puzzleDiff = 2;
    /**
     * Number of cells holding each digit, count[d-1] for digit d; 9 means that digit is complete.
     */
    public int count[] = new int [9];

    public boolean highlightNotes;

    //plansza
    public GameTile[][] puzzle = new GameTile[9][9];

    //Mapa przechowywania poprzedniej gry, aktualnej oraz następnej
    private Map<Integer, GameTile[][]> puzzleTab;

    //zmienna kontrolujaca przechodzenie wstecz i do przodu
    private int actual;

    private Handler mHandler = new Handler();
    /**
     * Uptime in milliseconds at the last timer tick; resume resets it, so time spent paused is not
     * added.
     */
    private long lastTime;

    /**
     * Only controls whether stringTime is refreshed and the view redrawn; time itself keeps
     * counting.
     */
    private boolean showTime;

    //czy gra jest tworzona na podstawie gry zapisanej we wlasciwym folderze
    public boolean isCustom;
    /**
     * When true, writing a digit removes that digit's notes from the cell's line, column and box
     * through updateNotes.
     */
    private boolean autoUpdate = true;
    private boolean screenOn = true;

    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are read before the view is built because screenOn is applied to it a few lines
        // below.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        getSettings(sp);
        saveStats = true;
        sudokuApp = (SudokuApplication) getApplicationContext();

        // The second argument is whether the device language is Russian.
        gameview = new GameView(this, Locale.getDefault().getLanguage().equals("ru"));
        // Needed so that openOptionsMenu, which opens the context menu on this view, has a menu to
        // show.
        registerForContextMenu(gameview);

        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mAdView.setAdSize(AdSize.SMART_BANNER);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mAdView);
        layout.addView(gameview);
        setContentView(layout);

        gameview.setFocusable(true);
        gameview.setFocusableInTouchMode(true);
        gameview.setKeepScreenOn(screenOn);
        customGameId = -10;

        finished = false;

        // On the first-launch path the custom id and difficulty come from the intent, and the
        // session is marked started and unfinished. Otherwise the game left by the last session is
        // restored.
        if (getSharedPreferences("game", MODE_PRIVATE).getBoolean("firstTime",true)) {
            customGameId = getIntent().getIntExtra(CUSTOM_ID, -10);
            game_diff = getIntent().getIntExtra(difficulty, diff_m);
            SharedPreferences.Editor editor = getSharedPreferences("game", MODE_PRIVATE).edit();
            editor.putBoolean("firstTime", false);
            editor.putBoolean("finished", false);
            editor.apply();
        } else {
            // A saved custom game reopens the same database row; otherwise the standard game is
            // continued from activity preferences.
            if (getSharedPreferences("game", MODE_PRIVATE).getBoolean("isCustom", false)) {
                customGameId = getSharedPreferences("game", MODE_PRIVATE).getInt("customId", -10);
            } else {
                game_diff = diff_cont;
            }
            // The previous session already reached completion, so finishing this board again must
            // not be counted.
            if (getSharedPreferences("game", MODE_PRIVATE).getBoolean("finished", false)) {
                saveStats = false;
            }
        }

        // Custom games always take the restore branch in setPuzzle, because their strings carry
        // edited cells and a change mask.
        isCustom = customGameId != -10;
        if (isCustom) {
            game_diff = diff_cont;
        }

        //inicjalizacja
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                puzzle[i][j] = new GameTile();
            }
        }
        // Time starts at 0 and the history empty; the loaders below may overwrite time with a
        // saved value.
        time = 0;
        puzzleTab = new HashMap<>();
        actual = 0;

        // Opened before loading because both setCustomGameString and loadPuzzle query it.
        dbHelper = new DatabaseHelper(this);
        dbHelper.openDataBase();

        if (isCustom) {
            setCustomGameString();
        } else {
            setGameString();
        }
        // A missing custom puzzle has finished the screen, and there is nothing to show.
        if (isFinishing()) return;

        // Builds the tiles from game_string, change_string and small_string, filled in by the
        // loader call above.
        setPuzzle();
        stringTime = Utils.timeToString(time);

        // Redo (10) and note mode (11) start at 0; updateButtons at the end of onCreate recomputes
        // every entry.
        buttons = new int[13];
        for (int i = 0; i < buttons.length; i++) {
            //0-nie da sie wcisnac, 1-mozna wcisnac, 2-wcisniety, 3-niewcisniety i skonczony, 4-wcisniety i skonczony
            buttons[i] = (i == 10 || i == 11) ? 0 : 1;
        }

        // Kept in a field because SharedPreferences holds change listeners only by weak reference,
        // and so onDestroy can unregister it.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                int oldTheme = theme;
                getSettings(sharedPreferences);
                // Direct input mode has no chosen digit, so the digit and the cell selection are
                // cleared in both the activity and the view.
                if (inputType == 0) {
                    selectedNumber = -1;
                    selx = -1;
                    sely = -1;
                    gameview.selx = -1;
                    gameview.sely = -1;
                }

                // After completion the button states are left unchanged.
                if (!finished) {
                    updateButtons();
                }

                // Bitmaps depend on the theme, so they are released and reloaded only when the
                // theme value changed.
                if (oldTheme != theme) {
                    gameview.recycle();
                    gameview.loadBitmaps(theme);
                    gameview.initialize();
                }
                gameview.drawb = true;
                gameview.drawg = true;
                gameview.setKeepScreenOn(screenOn);
                Runnable signalChange = new Runnable() {
                    @Override
                    public void run() {
                        gameview.invalidate();
                    }
                };
                gameview.post(signalChange);

            }
        };

        sp.registerOnSharedPreferenceChangeListener(listener);

        //tworze kopie pierwszego stanu planszy (poczatkowego)
        GameTile[][] copy = new GameTile[9][9];
        // Snapshot 0 of the undo history is a tile-by-tile copy of the initial board, so later
        // edits to puzzle do not alter it.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                copy[i][j] = new GameTile(puzzle[i][j].getValue(), puzzle[i][j].changeable,
                        puzzle[i][j].error, puzzle[i][j].type, puzzle[i][j].numbers);
            }
        }
        puzzleTab.put(actual, copy);
        lastTime = SystemClock.uptimeMillis();
        // Removing pending callbacks first keeps a single timer chain running.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);

        // For a fresh game the chosen difficulty is the real one; for a continued game
        // setGameString already loaded puzzleDiff.
        if (game_diff != diff_cont) {
            puzzleDiff = game_diff;
        }
        // Sets the first conflict marks, counts and button states; countNumbers can also finish an
        // already full restored board here.
        searchError();
        countNumbers();
        updateButtons();
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    SharedPreferences.OnSharedPreferenceChangeListener listener;

    private SharedPreferences sp;

    /**
     * Copies the preference values into fields. The two list preferences are stored as strings,
     * hence parseInt for input type and theme.
     */
    private void getSettings(SharedPreferences sharedPreferences) {
        inputType = Integer.parseInt(sharedPreferences.getString("input_type", "0"));
        highlightErrors = sharedPreferences.getBoolean("errors", true);
        highlightSame = sharedPreferences.getBoolean("same", true);
        showCount = sharedPreferences.getBoolean("count", true);
        autoUpdate = sharedPreferences.getBoolean("autoUpdate", true);
        theme = Integer.parseInt(sharedPreferences.getString("theme", "0"));
        showTime = sharedPreferences.getBoolean("timer", true);
        lines = sharedPreferences.getBoolean("lines", false);
        screenOn = sharedPreferences.getBoolean("screenOn", true);
        highlightNotes = sharedPreferences.getBoolean("highlightNotes", true);
    }

    private void statistics() {
        Intent myintent = new Intent(this, Statistics.class);
        startActivity(myintent);
    }

    /**
     * Replaces every live tile with a copy of a history snapshot, so later edits to the board
     * never change the snapshot.
     */
    private void setPuzzle(GameTile[][] newPuzzle) {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                puzzle[i][j] = new GameTile(newPuzzle[i][j].getValue(), newPuzzle[i][j].changeable,
                        newPuzzle[i][j].error, newPuzzle[i][j].type, newPuzzle[i][j].numbers);
            }
        }
    }

    /**
     * Applies button value a to the selected cell: 1-9 writes the digit or toggles that note
     * depending on type, and 10 clears the cell. It does nothing without a selection or on a given
     * cell. A change records a history snapshot, then refreshes conflicts and counts, which can
     * end the game.
     */
    public void setTile(int a) {
        if (selx == -1 || sely == -1) {
            return;
        }
        //ustawiam zmiennoskoczna tylko jeśli jest dostępna
        if (puzzle[selx][sely].changeable) {
            //ustawiam wartosc 0
            if (a == 10) {
                //czyszcze tylko gdy jest mozliwosc
                if(puzzle[selx][sely].getValue() != 0 || puzzle[selx][sely].type) {
                    puzzle[selx][sely].clear();
                } else {
                    return;
                }
            } else if (!type) {
                puzzle[selx][sely].setTile(a, true);
                if (autoUpdate) {
                    updateNotes(selx, sely, a);
                }
            } else {
                puzzle[selx][sely].setNumbers(a);
            }

            setActualPuzzle();

            searchError();
            countNumbers();
        }
    }

    public String getTileString(int x, int y) {
        return (puzzle[x][y].getValue() == 0) ? "" : String.valueOf(puzzle[x][y].getValue());
    }

    //Usuwanie adnotacji w wierszu i kolumnie po wstawieniu liczby
    private void updateNotes(int selectedRow, int selectedColumn, int value) {
        for (int i = 0; i < 9; i++) {
            puzzle[selectedRow][i].numbers[value-1] = false;
            puzzle[i][selectedColumn].numbers[value-1] = false;
        }
        for (int i = (selectedRow/3)*3; i < ((selectedRow/3)*3)+3; i++) {
            for (int j = (selectedColumn/3)*3; j < ((selectedColumn/3)*3)+3; j++) {
                puzzle[i][j].numbers[value-1] = false;
            }
        }
    }

    /**
     * Recomputes error flags from scratch: any two cells with the same nonzero digit in a line or
     * a box are both marked. Each pair is met twice, which is harmless because flags are only ever
     * set to true after the reset.
     */
    private void searchError() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                puzzle[i][j].error = false;
            }
        }
        for (int a = 0; a < 9; a++) {
            for (int b = 0; b < 9; b++) {
                //sprawdzam rzedy
                for (int i = 0; i < 9; i++) {
                    if (i != a && puzzle[a][b].getValue() == puzzle[i][b].getValue()
                            && puzzle[a][b].getValue() != 0) {
                        puzzle[a][b].error = true;
                        puzzle[i][b].error = true;
                    }
                }
                //sprawdzam kolumny
                for (int j = 0; j < 9; j++) {
                    if (j != b && puzzle[a][b].getValue() == puzzle[a][j].getValue() && puzzle[a][b].getValue() != 0) {
                        puzzle[a][b].error = true;
                        puzzle[a][j].error = true;
                    }
                }
                //sprawdzam siatki
                for (int i = (a/3)*3; i < ((a/3)*3)+3; i++) {
                    for (int j = (b/3)*3; j < ((b/3)*3)+3; j++) {
                        if ((i != a || j != b) && puzzle[a][b].getValue() == puzzle[i][j].getValue()
                                && puzzle[a][b].getValue() != 0) {
                            puzzle[a][b].error = true;
                            puzzle[i][j].error = true;
                        }
                    }
                }
            }
        }
        gameview.invalidate();
    }

    /**
     * Fills the board strings, either from the continued game in activity preferences or from the
     * next bundled puzzle for game_diff. In both cases it then computes the solution.
     */
    private void setGameString() {
        //gra kontynuowana
        if(game_diff == diff_cont) {
            // Without saved data this falls back to puzzle 1 at medium difficulty.
            game_string = getPreferences(MODE_PRIVATE).getString("puzzle", loadPuzzle(diff_m,1));
            change_string = getPreferences(MODE_PRIVATE).getString("change",loadPuzzle(diff_m,1));
            small_string = getPreferences(MODE_PRIVATE).getString("small","");
            time = getPreferences(MODE_PRIVATE).getLong("totalTime",0);
            puzzleNumber = getPreferences(MODE_PRIVATE).getInt("wybrany", 1);
            puzzleDiff = getPreferences(MODE_PRIVATE).getInt("difficulty", diff_m);
            // Only the givens are solved, so the player's possibly wrong entries do not affect the
            // solution.
            calculateFullString(calculateStartString(game_string, change_string));
        }
        //nowa gra
        else {
            // Last puzzle played at this difficulty, under a key such as 3ostatniaGra for code 3.
            puzzleNumber = getPreferences(MODE_PRIVATE).getInt(String.valueOf(game_diff).concat("ostatniaGra"), -1);
            if (puzzleNumber == -1) {
                Random rand = new Random();
                puzzleNumber = rand.nextInt(50) + 1;
            } else {
                // Puzzles cycle through 1-50, and 50 is followed by 1; with no record the first
                // game starts at a random number.
                puzzleNumber = (puzzleNumber==50) ? 1 : puzzleNumber+1;
            }
            // The shuffled grid is the one that gets solved, saved and later reset to.
            game_string = permute(loadPuzzle(game_diff, puzzleNumber));
            calculateFullString(game_string);
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            // Kept so that resetPuzzle can rebuild the starting board of a standard game.
            editor.putString("originalGameString", game_string);
            editor.putInt(String.valueOf(game_diff).concat("ostatniaGra"), puzzleNumber);
            editor.apply();
        }

    }

    /**
     * Solves the grid with SudokuSolver and stores the result in fullPuzzleString in the same
     * 81-digit format.
     */
    private void calculateFullString(String gameString) {
        int[][] ar = Utils.stringToArray(gameString);
        SolverResult r = SudokuSolver.solve(ar);
        fullPuzzleString = Utils.arrayToString(r.getDiagram());
    }

    /**
     * Keeps only given digits: a character is copied where the mask is '0' and becomes '0' where
     * the cell was editable. Game 53 with mask 01 gives 50.
     */
    private String calculateStartString(String gameString, String changeString) {
        StringBuilder s1 = new StringBuilder();
        for (int i = 0; i<81; i++) {
            s1.append((changeString.charAt(i)=='0') ? gameString.charAt(i) : '0');
        }
        return s1.toString();
    }

    /**
     * If the randomizers throw, the stack trace is printed and the unshuffled puzzle is returned.
     */
    private String permute(String gameString) {
        try {
            DiagramNumbersRandomizer c1 = new DiagramNumbersRandomizer(gameString);
            gameString = DiagramRandomizer.randomizeDiagram(c1.randomize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameString;
    }

    /**
     * Loads a custom puzzle row by id. With no row the activity finishes, which onCreate detects
     * through isFinishing. Column 5 feeds game_string, 2 the change mask, 3 the solution, 6 the
     * time and 7 the notes.
     */
    private void setCustomGameString() {
        Cursor c1 = dbHelper.getCustomPuzzle(customGameId);
        if (c1.getCount() == 0) {
            c1.close();
            finish();
            return;
        }

        game_string = c1.getString(5);
        change_string = c1.getString(2);
        StringBuilder s1 = new StringBuilder();
        // Inverts column 2 into a change mask: a '0' becomes '1' (editable) and any digit becomes
        // '0' (given). For example, 5030 gives 0101.
        for (int i = 0; i<change_string.length(); i++) {
            s1.append((change_string.charAt(i)=='0') ? 1 : 0);
        }
        change_string = s1.toString();

        small_string = c1.getString(7);
        time = c1.getLong(6);
        fullPuzzleString = c1.getString(3);
        c1.close();
    }

    /**
     * Writes game_string into the tiles, with character k going to puzzle[k%9][k/9]. On the
     * restore branch the change mask decides which nonzero cells are givens, and small_string
     * supplies notes. For a new game every nonzero cell is a given and notes are cleared.
     */
    private void setPuzzle() {
        int k = 0, m = 0;
        if(game_diff == diff_cont) {
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    if (game_string.charAt(k) == '0') {
                        puzzle[j][i].setTile(0, true);
                    } else if (change_string.charAt(k) == '0') {
                        puzzle[j][i].setTile(game_string.charAt(k) - '0', false);
                    } else {
                        puzzle[j][i].setTile(game_string.charAt(k) - '0', true);
                    }

                    // A tile's type ends up true when at least one of its note bits is set.
                    boolean custom = false;
                    for (int m1 = 0; m1 < 9; m1++) {
                        // m walks small_string across all cells, so cell k reads characters 9k to
                        // 9k+8; cell 10 uses characters 90-98.
                        if (small_string.length() != 0) {
                            if (small_string.charAt(m++) == '1') {
                                custom = true;
                                puzzle[j][i].numbers[m1] = true;
                            } else {
                                puzzle[j][i].numbers[m1] = false;
                            }
                        }
                        else {
                            puzzle[j][i].numbers[m1] = false;
                        }
                    }
                    puzzle[j][i].type = custom;

                    k++;
                }
            }
        }

        else {
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    if (game_string.charAt(k) == '0') {
                        puzzle[j][i].setTile(0, true);
                    } else {
                        puzzle[j][i].setTile(game_string.charAt(k) - '0', false);
                    }
                    puzzle[j][i].type = false;
                    Arrays.fill(puzzle[j][i].numbers, false);
                    k++;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }

    /**
     * Persists the finished flag for the next onCreate. An unfinished game is paused and saved; a
     * finished one was already saved by gameFinished.
     */
    @Override
    protected void onPause(){
        mAdView.pause();
        super.onPause();
        getSharedPreferences("game", MODE_PRIVATE).edit().putBoolean("finished", finished).apply();
        if(!finished) {
            pause();
            savePrefs();
        }
    }

    @Override
    public void onBackPressed() {
        // An interstitial is shown before leaving when the application allows one.
        if (sudokuApp.canShowInterstitial()) {
            sudokuApp.showInterstitial();
        }
        super.onBackPressed();
    }

    /**
     * Saves again on stop, in addition to onPause, with the same finished check.
     */
    @Override
    protected void onStop(){
        super.onStop();
        getSharedPreferences("game", MODE_PRIVATE).edit().putBoolean("finished", finished).apply();
        if(!finished) {
            savePrefs();
        }
    }

    /**
     * A custom game writes back to its database row and flags the game preferences so the next
     * onCreate reopens that row. A standard game stores board strings, time, difficulty and puzzle
     * number in activity preferences, which setGameString reads back.
     */
    private void savePrefs() {
        if (isCustom) {
            SharedPreferences.Editor editor = getSharedPreferences("game", MODE_PRIVATE).edit();
            editor.putBoolean("isCustom", true);
            editor.putInt("customId", customGameId);
            editor.apply();
            // Passes 1 here, while finishCustomGame passes 2 for the same row.
            dbHelper.updateCustomPuzzle(customGameId, 1, puzzleToString(), time, smallToString());
        } else {
            getSharedPreferences("game", MODE_PRIVATE).edit().putBoolean("isCustom", false).apply();
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            editor.putString("puzzle", puzzleToString());
            editor.putString("change", changeToString());
            editor.putString("small", smallToString());
            editor.putLong("totalTime", time);
            editor.putInt("difficulty", puzzleDiff);
            editor.putInt("wybrany", puzzleNumber);
            editor.apply();
        }
    }

    @Override
    protected void onDestroy(){
        // Releases the ad view, the preference listener and the database, and recycles the view
        // before the Activity teardown.
        mAdView.destroy();
        sp.unregisterOnSharedPreferenceChangeListener(listener);
        dbHelper.close();
        gameview.recycle();
        super.onDestroy();
    }

    /**
     * Serializes notes in the order setPuzzle reads them: cells in row-major order through
     * puzzle[j][i], nine 0/1 digits each, 729 characters in total.
     */
    private String smallToString() {
        StringBuilder c1 = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                for (int m = 0; m < 9; m++) {
                    c1.append((puzzle[j][i].numbers[m]) ? 1 : 0);
                }
            }
        }
        return c1.toString();
    }

    /**
     * Current values in the same row-major order, '0' for an empty cell.
     */
    private String puzzleToString() {
        StringBuilder c1 = new StringBuilder();
        for (int i = 0; i <9; i++) {
            for (int j = 0; j<9; j++) {
                c1.append(puzzle[j][i].getValue());
            }
        }
        return c1.toString();
    }

    /**
     * Change mask with '1' for editable cells and '0' for givens, as setPuzzle and
     * calculateStartString expect.
     */
    private String changeToString() {
        StringBuilder c1 = new StringBuilder();
        for (int i = 0; i <9; i++) {
            for (int j = 0; j<9; j++) {
                c1.append((puzzle[j][i].changeable ? 1 : 0));
            }
        }
        return c1.toString();
    }

    /**
     * Recounts each digit and the number of filled cells; when all 81 are filled, gameFinished
     * decides whether the game is over.
     */
    private void countNumbers() {
        //reset actual counts
        for (int i = 0; i < 9; i++) {
            count[i] = 0;
        }

        int id = 0;
        //add up the values
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (puzzle[i][j].getValue() != 0) {
                    id++;
                    count[puzzle[i][j].getValue() - 1] ++;
                }
            }
        }

        updateButtons();

        //checking if the game is finished; a finished game is not finished again
        if (id == 81 && !finished) {
            gameFinished();
        }
    }

    private void finishCustomGame() {
        dbHelper.updateCustomPuzzle(customGameId, 2, puzzleToString(), time, smallToString());
    }

    /**
     * Any conflict flag keeps a full board unfinished, so the player can keep correcting it.
     * Otherwise it stops the timer, records completion in the game preferences and saves the
     * result.
     */
    private void gameFinished() {

        for (int a = 0; a < 9; a++) {
            for (int b = 0; b < 9; b++) {
                if(puzzle[a][b].error) {
                    return;
                }
            }
        }

        mHandler.removeCallbacks(mUpdateTimeTask);
        finished = true;
        getSharedPreferences("game", MODE_PRIVATE).edit().putBoolean("finished", true).apply();
        stringTime = Utils.timeToString(time);
        if (isCustom) {
            finishCustomGame();
        } else {
            if (saveStats) {
                saveStatistics();
            }
            savePrefs();
        }
    }

    /**
     * Maps puzzleDiff to a display name and a key suffix, then adds total time, best time and
     * solve count per difficulty, plus overall totals, to the stats preferences. For hard the keys
     * are timeh, besth and counth.
     */
    private void saveStatistics() {
        String puzzDiff = "";
        switch (puzzleDiff) {
            case 0:
                puzzleDifficulty = getString(R.string.very_easy);
                puzzDiff = "ve";
                break;
            case 1:
                puzzleDifficulty = getString(R.string.easy);
                puzzDiff = "e";
                break;
            case 2:
                puzzleDifficulty = getString(R.string.medium);
                puzzDiff = "m";
                break;
            case 3:
                puzzleDifficulty = getString(R.string.hard);
                puzzDiff = "h";
                break;
            case 4:
                puzzleDifficulty = getString(R.string.very_hard);
                puzzDiff = "vh";
                break;
            case 5:
                puzzleDifficulty = getString(R.string.extreme);
                puzzDiff = "ex";
                break;
            default: break;
        }

        SharedPreferences.Editor editor = getSharedPreferences("stats", MODE_PRIVATE).edit();
        editor.putLong("time" + puzzDiff, getSharedPreferences("stats", MODE_PRIVATE).getLong("time" + puzzDiff, 0) + time);
        long best = getSharedPreferences("stats", MODE_PRIVATE).getLong("best" + puzzDiff,0);
        // A stored best of 0 means no record yet. With best 300000 and time 250000, 250000 is
        // stored.
        if (time < best || best == 0) {
            editor.putLong("best" + puzzDiff, time);
        }
        editor.putInt("count" + puzzDiff, getSharedPreferences("stats", MODE_PRIVATE).getInt("count" + puzzDiff,0)+1);
        editor.putLong("timeoverall", getSharedPreferences("stats", MODE_PRIVATE).getLong("timeoverall",0) + time);
        editor.putInt("countoverall", getSharedPreferences("stats", MODE_PRIVATE).getInt("countoverall",0)+1);
        editor.apply();
    }

    /**
     * Digit buttons combine selection and completion: selectedNumber 5 with count[4] == 9 gives 4,
     * and an unselected complete digit gives 3. Undo is enabled when a snapshot before actual
     * exists, redo when one after it exists.
     */
    private void updateButtons() {
        //aktualizacja stanów przycisków
        for (int i = 0; i < 9; i++) {
            buttons[i] = (i == selectedNumber - 1) ? ((count[i] == 9) ? 4 : 2) : ((count[i] == 9) ? 3 : 1);
        }
        buttons[12] = (selectedNumber == 10) ? 2 : 1;
        buttons[9] = (actual > 0) ? 1 : 0;
        buttons[10] = (puzzleTab.containsKey(actual + 1)) ? 1 : 0;
        buttons[11] = !type ? 1 : 2;
    }

    /**
     * Removing the callbacks freezes time until resume restarts the chain.
     */
    private void pause() {
        paused = true;
        mHandler.removeCallbacks(mUpdateTimeTask);
        gameview.invalidate();
    }

    /**
     * lastTime is reset before the task is posted, so the first tick only counts time since
     * resuming.
     */
    private void resume() {
        paused = false;
        countNumbers();
        updateButtons();
        lastTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(mUpdateTimeTask, 100);
        gameview.invalidate();
    }

    /**
     * Opens the new-game menu and closes this screen; onPause and onStop save the unfinished game.
     */
    private void startNewGameDialog() {
        Intent myintent = new Intent(this, NewGameMenu.class);
        startActivity(myintent);
        finish();
    }

    //Ładuje sudoku z określonym id i poziomem trudności
    private String loadPuzzle(int diff, int id) {
        String str;
        Cursor cursor = dbHelper.getPuzzle(diff, id);
        cursor.moveToFirst();
        str = cursor.getString(3);
        cursor.close();
        return str;
    }

    //Actually starts the preferences activity
    private void settings() {
        Intent intent = new Intent(this, PreferencesActivity.class);
        startActivity(intent);
    }

    //Actually selects a number on screen
    //
    //This method is called when a button is tapped, and is mostly used
    //to update the array's state, and redraw the screen.
    public void selectedButton(int a) {
        //Buttons
        if (a < 9) {
            // Codes 0-8 stand for digits 1-9. In direct input they write the selected cell;
            // otherwise they toggle selectedNumber between that digit and none.
            if (inputType == 0) {
                setTile(a+1);
            } else {
                if (selectedNumber == a+1) {
                    selectedNumber = -1;
                    // Moves between the selected and unselected codes. updateButtons() recomputes
                    // everything at the end of this method anyway.
                    buttons[a]--;
                } else {
                    selectedNumber = a+1;
                    buttons[a]++;
                }
            }
        }
        //Other buttons
        else {
            // Codes 9-12 match the button indexes in buttons; 14 resumes, 15 exits, 16 opens a new
            // game, 17 shows statistics and 20 opens the menu.
            switch (a) {
                case 20:
                    openOptionsMenu();
                    break;
                case 17:
                    statistics();
                    finish();
                    break;
                case 16:
                    startNewGameDialog();
                    break;
                case 12:
                    if (inputType == 0) {
                        setTile(10);
                    }
                    else {
                        // In selection mode the erase button toggles selectedNumber between 10 and
                        // none, so Enter then clears the selected cell through setTile(10).
                        selectedNumber = (selectedNumber == 10) ? -1 : 10;
                    }
                    break;
                case 15:
                    if (sudokuApp.canShowInterstitial()) {
                        sudokuApp.showInterstitial();
                    }
                    finish();
                    break;
                case 9:
                    // Undo copies the previous snapshot into the board and moves actual back; the
                    // later snapshots stay in the map for redo.
                    if (actual > 0) {
                        setPuzzle(puzzleTab.get(actual-1));
                        actual--;
                    }
                    searchError();
                    countNumbers();
                    break;
                case 10:
                    if(puzzleTab.containsKey(actual+1)) {
                        setPuzzle(puzzleTab.get(actual+1));
                        actual++;
                    }
                    searchError();
                    countNumbers();
                    break;
                case 11:
                    type = !type;
                    break;
                case 14:
                    resume();
                    break;
            }
        }
        // Codes 14 and above either leave the screen, open the menu or are refreshed inside
        // resume, so only lower codes update buttons and redraw here.
        if (a < 14) {
            updateButtons();
            gameview.invalidate();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        // Handles the game context menu; unknown items fall through to the Activity default.
        boolean handled = true;
        switch(item.getItemId()){
            case R.id.game_menu_reset:
                menuReset();
                break;
            case R.id.game_menu_generate_notes:
                showGenerateNotesDialog();
                break;
            case R.id.game_menu_clear_notes:
                showClearNotesDialog();
                break;
            case R.id.game_menu_check:
                menuCheck();
                break;
            case R.id.game_menu_hint:
                menuHint();
                break;
            case R.id.game_menu_setttings:
                settings();
                break;
            case R.id.game_menu_pause:
                pause();
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    private void menuReset() {
        Utils.buildDialog(this, R.string.reset_puzzle_dialog, R.string.reset_puzzle, R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                resetPuzzle();
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Rebuilds the starting board from the saved givens and clears notes, history and time. The
     * reset board becomes snapshot 0 because actual is set to -1 before setActualPuzzle increments
     * it.
     */
    private void resetPuzzle() {
        for (int i = 0; i <9; i++) {
            for (int j = 0; j<9; j++) {
                puzzle[i][j].changeable = true;
            }
        }
        if(isCustom) {
            Cursor cursor2 = dbHelper.getCustomPuzzle(customGameId);
            game_string = cursor2.getString(2);
            cursor2.close();
        } else {
            game_string = getPreferences(MODE_PRIVATE).getString("originalGameString", game_string);
        }
        small_string = "";
        setPuzzle();
        searchError();
        actual = -1;
        puzzleTab.clear();
        setActualPuzzle();
        countNumbers();
        updateButtons();
        time=0;
        gameview.invalidate();
    }

    private void menuHint() {
        Utils.buildDialog(this, R.string.hint_message, R.string.hint_title, R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                hint();
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * If any entry differs from the solution, those cells are marked wrong and no hint is given.
     * Otherwise a random empty cell gets its solved digit as a given and becomes the selected
     * cell.
     */
    private void hint() {
        if (wrongCheck()){
            gameview.invalidate();
            if (toast != null) toast.cancel();
            toast = Toast.makeText(this, R.string.check_err, Toast.LENGTH_SHORT);
            toast.show();
        }
        // A finished board has no empty cell to hint at.
        else if (!finished) {
            Random rand = new Random();
            int x,y;
            // Picks random cells until it finds an empty one.
            do {
                x = rand.nextInt(9);
                y = rand.nextInt(9);
            }
            while (puzzle[x][y].getValue() != 0);
            // puzzle[x][y] matches character y*9+x of the solution; cell (2,4) reads character 38.
            puzzle[x][y].setTile(fullPuzzleString.charAt(y*9+x)-'0', false);
            setActualPuzzle();
            searchError();
            countNumbers();
            gameview.selx = x;
            selx = x;
            gameview.sely = y;
            sely = y;
            gameview.hint = true;
            gameview.invalidate();
        }
    }

    private void menuCheck(){
        if (toast != null) toast.cancel();
        boolean errors = wrongCheck();
        toast = Toast.makeText(this, errors ? R.string.check_err : R.string.check_ok, Toast.LENGTH_SHORT);
        toast.show();
        gameview.invalidate();
    }

    /**
     * Marks every filled cell that disagrees with fullPuzzleString and reports whether any did;
     * empty cells are never marked.
     */
    private boolean wrongCheck() {
        boolean result = false;
        for (int i = 0; i <9; i++) {
            for (int j = 0; j<9; j++) {
                if (puzzle[i][j].getValue() != 0 && puzzle[i][j].getValue() != fullPuzzleString.charAt(j*9+i) - '0') {
                    puzzle[i][j].wrong = true;
                    result = true;
                }
            }
        }
        return result;
    }

    private void showClearNotesDialog() {
        Utils.buildDialog(this, R.string.clear_notes_message, R.string.clear_notes, R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearNotes();
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Removes notes from every tile and records the result as a new history step.
     */
    private void clearNotes() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                puzzle[i][j].clearNotes();
            }
        }
        setActualPuzzle();
        updateButtons();
        gameview.invalidate();
    }

    private void showGenerateNotesDialog() {
        Utils.buildDialog(this, R.string.generate_notes_message, R.string.generate_notes, R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                generateNotes();
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Notes of each tile accepted by isGenerateNotes become exactly the digits not already placed
     * in its line, its column or its box. The tab array is reset to all true for each tile.
     */
    private void generateNotes() {
        boolean[] tab = new boolean[9];
        for (int a = 0; a < 9; a++) {
            for (int b = 0; b < 9; b++) {
                if(puzzle[a][b].isGenerateNotes()) {
                    puzzle[a][b].clearNotes();
                    for (int i = 0; i < 9; i++) {
                        tab[i]=true;
                    }
                    for (int i = 0; i < 9; i++) {
                        if (i != a && puzzle[i][b].getValue() != 0) {
                            tab[puzzle[i][b].getValue()-1] = false;
                        }
                    }
                    for (int i = 0; i < 9; i++) {
                        if (i != b && puzzle[a][i].getValue() != 0) {
                            tab[puzzle[a][i].getValue()-1] = false;
                        }
                    }
                    for (int i = (a/3)*3; i < ((a/3)*3)+3; i++) {
                        for (int j = (b/3)*3; j < ((b/3)*3)+3; j++) {
                            if ((i != a || j != b) && puzzle[i][j].getValue() != 0) {
                                tab[puzzle[i][j].getValue()-1] = false;
                            }
                        }
                    }
                    puzzle[a][b].setNotes(tab);
                }
            }
        }
        setActualPuzzle();
        updateButtons();
        gameview.invalidate();
    }

    //aktualizuje mapę globalnych plansz
    private void setActualPuzzle() {
        //usuwam wszystkie plansze nastepne
        GameTile[][] copy;
        // Drops all redo snapshots after actual, stopping at the first missing key. With snapshots
        // 0-4 and actual 2, keys 3 and 4 are removed and the new board is stored at 3.
        int m = actual;
        do {
            copy = puzzleTab.remove(++m);
        } while (copy != null);

        copy = new GameTile[9][9];
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                copy[i][j] = new GameTile(puzzle[i][j].getValue(), puzzle[i][j].changeable,
                        puzzle[i][j].error, puzzle[i][j].type, puzzle[i][j].numbers);
            }
        }

        // actual now points at the board just stored, so undo returns to the key before it.
        puzzleTab.put(++actual, copy);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(paused) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                if (inputType == 0) { setTile(1); }
                else { selectedNumber = 1; updateButtons(); }
                break;
            case KeyEvent.KEYCODE_2:
                if (inputType == 0) { setTile(2); }
                else { selectedNumber = 2; updateButtons(); }
                break;
            case KeyEvent.KEYCODE_3:
                if (inputType == 0) { setTile(3); }
                else { selectedNumber = 3; updateButtons(); }
                break;
            case KeyEvent.KEYCODE_4:
                if (inputType == 0) { setTile(4); }
                else { selectedNumber = 4; updateButtons(); }
                break;
            case KeyEvent.KEYCODE_5:
                if (inputType == 0) { setTile(5); }
                else { selectedNumber = 5; updateButtons(); }
                break;
            case KeyEvent.KEYCODE_6:
                if (inputType == 0) { setTile(6); }
                else { selectedNumber = 6; updateButtons(); }
                break;
            case KeyEvent.KEYCODE_7:
                if (inputType == 0) { setTile(7); }
                else { selectedNumber = 7; updateButtons(); }
                break;
            case KeyEvent.KEYCODE_8:
                if (inputType == 0) { setTile(8); }
                else { selectedNumber = 8; updateButtons(); }
                break;
            case KeyEvent.KEYCODE_9:
                if (inputType == 0) { setTile(9); }
                else { selectedNumber = 9; updateButtons(); }
                break;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DEL:
                if (inputType == 0) {
                    setTile(10);
                } else {
                    selectedNumber = 10;
                    updateButtons();
                }
                break;
            // Arrow keys move the selection by one cell through the view's selected method and
            // keep focus on the view.
            case KeyEvent.KEYCODE_DPAD_UP:
                gameview.selected(selx, sely - 1, true);
                gameview.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                gameview.selected(selx, sely + 1, true);
                gameview.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                gameview.selected(selx - 1, sely, true);
                gameview.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                gameview.selected(selx + 1, sely, true);
                gameview.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Enter writes the chosen digit, or 10 to erase, in selection mode, unless the
                // game is over.
                if (inputType == 1 && selectedNumber > 0 && !finished) {
                    setTile(selectedNumber);
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void openOptionsMenu () {
        // The options menu is replaced by the context menu that onCreate registered on gameview.
        openContextMenu(gameview);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.game_menu, menu);
    }

    //Zegar gry: co sekunde dolicza uplyniety czas i odswieza widok
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Adds the uptime elapsed since the last tick even when the display is off, then
            // schedules the next tick 1000 ms later. postAtTime uses the same uptime clock as
            // SystemClock.uptimeMillis.
            long changeTime = SystemClock.uptimeMillis();
            time += changeTime - lastTime;
            lastTime = changeTime;
            if (showTime) {
                stringTime = Utils.timeToString(time);
                gameview.invalidate();
            }
            mHandler.postAtTime(this, changeTime + 1000);
        }
    };
}

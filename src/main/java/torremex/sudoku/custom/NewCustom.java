/*
 * Runs the screen where the user enters a custom sudoku grid, solves it and saves it under a name.
 * Cells live in a 9x9 array of NewCustomTile, and NewCustomView draws it. Input arrives through
 * selectedButton and onKeyDown and is written with setTile. After each edit, searchError marks
 * duplicate digits. The solve button runs solve on that same array, which places digits in place.
 * On success a name dialog stores the given and solved grids through DatabaseHelper. onPause saves
 * all 81 digits to the "temp" preferences, and onCreate reads them back.
 */
package torremex.sudoku.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import torremex.sudoku.DatabaseHelper;
import torremex.sudoku.R;
import torremex.sudoku.SudokuApplication;

public class NewCustom extends Activity {
	
	/**
	 * Both are read as strings and parsed, so a stored value that is not an integer throws
	 * NumberFormatException. inputType 0 writes a digit straight into the selected cell. Any other
	 * value first selects a digit in selectedNumber, and Enter or d-pad center then writes it.
	 */
	public int theme;
	public int inputType;
	public static final String LIST_OPEN = "torremex.sudoku.isListOpen";

	public NewCustomView newCustomView;
	private boolean isListOpen;
	/**
	 * Indexed [x][y]: the d-pad changes sely for up and down, so the second index is the row.
	 */
	public NewCustomTile[][] puzzle = new NewCustomTile[9][9];
	public int selx = 0;
	public int sely = 0;
	/**
	 * -1 means nothing is selected, 1 to 9 a digit, and 10 the eraser.
	 */
	public int selectedNumber = -1;
	/**
	 * One state per button for indexes 0 to 10. updateButtons sets 2 on the highlighted one and 1
	 * on the others, and it never touches index 9.
	 */
	public int[] buttons = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	public SudokuApplication sudokuApp;
	/**
	 * Kept so that a new message cancels the one still showing.
	 */
	private Toast toast;
	private Context context;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
       
		theme = Integer.parseInt(sp.getString("theme", "0"));
		inputType = Integer.parseInt(sp.getString("input_type", "0"));
		// The tiles are created before the view is built and before loadFromString writes into
		// them.
		for (int i=0; i<9; i++) {
			for (int j=0; j<9; j++) {
				puzzle[i][j] = new NewCustomTile();
			}
		}
		sudokuApp = ((SudokuApplication)this.getApplicationContext());
		newCustomView = new NewCustomView(this, Locale.getDefault().getLanguage().equals("ru"));
		setContentView(newCustomView);
		newCustomView.setKeepScreenOn(screenOn());
		// With the default true, finishing returns to a list that is already open. With false, the
		// OK handler starts CustomGames first.
		isListOpen = getIntent().getBooleanExtra(LIST_OPEN, true);
		String diagramString = getSharedPreferences("temp", MODE_PRIVATE).getString("tempDiagram", "");
		// An empty string means no draft was stored.
		if (!"".equals(diagramString)) {
			loadFromString(diagramString);
		}
    }

    @Override
	protected void onPause() {
		// Values that solve placed are saved too, and loadFromString restores every digit, zeros
		// included, as a given.
		getSharedPreferences("temp", MODE_PRIVATE)
				.edit()
				.putString("tempDiagram", diagramToString())
				.apply();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		newCustomView.recycle();
	}

	public String getTileString(int i, int j)
    {
    	if (puzzle[i][j].getValue() == 0)
    		return "";
    	else
    		return String.valueOf(puzzle[i][j].getValue());
    }

	/**
	 * Rebuilds every error flag from scratch, so a conflict disappears once either cell changes.
	 * Each filled cell is compared with its column (same y), its row (same x) and its 3x3 box, and
	 * both cells of a clash are flagged. For example, a 5 at [0][0] and another 5 at [0][4] flags
	 * both.
	 */
	private void searchError() {
		for (int i=0; i<9; i++)
			for (int j=0; j<9; j++)
				puzzle[i][j].error = false;
		newCustomView.invalidate();

		for (int i=0; i<9; i++) {
			for (int j=0; j<9; j++) {
				for (int k=0; k<9; k++)
					if ((k!=i) && (puzzle[i][j].getValue() == puzzle[k][j].getValue()) && (puzzle[i][j].getValue()!=0)){
						puzzle[i][j].error = true;
						puzzle[k][j].error = true;
					}
				for (int k=0; k<9; k++)
					if ((k!=j) && (puzzle[i][j].getValue() == puzzle[i][k].getValue()) && (puzzle[i][j].getValue()!=0)) {
						puzzle[i][j].error = true;
						puzzle[i][k].error = true;
					}
				for (int x=(i/3)*3; x<(i/3)*3+3; x++)
					for (int y=(j/3)*3; y<(j/3)*3+3; y++)
						if ((x!=i || y!=j) && (puzzle[i][j].getValue() == puzzle[x][y].getValue()) && (puzzle[i][j].getValue()!=0)) {
							puzzle[i][j].error = true;
							puzzle[x][y].error = true;
						}
			}
		}
		newCustomView.invalidate();
	}
	
	/**
	 * Indexes 0 to 8 stand for digits 1 to 9, 9 is solve and 10 is clear.
	 */
	public void selectedButton(int i) {
	    
	    if (i<9) {
	        if(inputType==0) {
				setTile(i + 1, true);
	        } else {
	            // Tapping the digit that is already selected deselects it.
	            if(selectedNumber == i+1) {
            		selectedNumber = -1;
            		// These changes are overwritten straight away by updateButtons().
            		buttons[i]--;
            	} else {
	        		selectedNumber = i+1;
	        		buttons[i]++;
	        	}
        	}
	    	updateButtons();
         } else {
           switch (i) {
           case 9: {
			   // The solver is not run while any duplicate is flagged.
			   for (int k=0; k<9; k++)
					for (int p=0; p<9; p++) 
						if (puzzle[k][p].error) {
							if (toast != null) 
						  		toast.cancel();
							toast = Toast.makeText(this, R.string.solver_err, Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
               // solve fills cells in place with toDraw false. On failure clearPuzzle wipes those
               // cells and keeps the user's entries, which have toDraw true.
               if (solve(puzzle))
            	   showNameDialog();
               else {
           		   if (toast != null) 
						toast.cancel();
           		   	toast = Toast.makeText(this, R.string.solver_wrong, Toast.LENGTH_SHORT);
           		   	toast.show();
                   	clearPuzzle();
                   	return;
               }
               break;
           }
           case 10: {
        	   // Direct mode clears the cell at once, while select mode arms the eraser for the
        	   // next Enter.
        	   if(inputType==0) {
						puzzle[selx][sely].clear();
						searchError();
        	   } else {
        		   selectedNumber = 10;
        		   buttons[10]++;
        		   updateButtons();
        	   }
        	   break;
           }
           }
         }
	    newCustomView.invalidate();
	}

	/**
	 * OK stays disabled until the name field holds text. Cancel resets every cell that is not a
	 * given to 0, which removes the solver's digits.
	 */
	private void showNameDialog() {
		final EditText input = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.custom_name_dialog_title)
					.setMessage(R.string.custom_name_dialog_message)
					.setView(input)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							if (input.getText().length() == 0) {

							}
							saveNewCustomPuzzle(input.getText().toString());
							if (!isListOpen) {
								Intent intent = new Intent(NewCustom.this, CustomGames.class);
								startActivity(intent);
							}
							finish();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
							for (int k = 0; k < 9; k++) {
								for (int p = 0; p < 9; p++) {
									if (!puzzle[k][p].isToDraw()) {
										puzzle[k][p].setTile(0, false, false);
									}
								}
							}
							newCustomView.invalidate();
						}
					});
		final AlertDialog dialog = builder.create();
		// Forces the soft keyboard to show as soon as the name field gains focus.
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!"".equals(s.toString()));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		dialog.show();
		// This runs after show(), because the dialog's buttons exist only once it is shown.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}

	/**
	 * Both strings take 81 characters, row by row (j outer), so the first nine are cells
	 * [0..8][0]. The puzzle string writes 0 for digits the solver added, and the solved string
	 * writes every value.
	 */
	private void saveNewCustomPuzzle(String name) {
		StringBuilder builderPuzzle = new StringBuilder();
		StringBuilder builderSolved = new StringBuilder();
		for(int j = 0; j < 9; j++) {
			for (int i = 0; i < 9; i++) {
				builderPuzzle.append(puzzle[i][j].isToDraw() ? puzzle[i][j].getValue() : "0");
				builderSolved.append(puzzle[i][j].getValue());
			}
		}
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.openDataBase();
		dbHelper.insertCustomPuzzle(name, builderPuzzle.toString(), builderSolved.toString());
	}
	
	/**
	 * Only the value is reset. toDraw and the candidate flags stay as they were.
	 */
	private void clearPuzzle() {
		for (int i=0; i<9; i++)
			for (int j=0; j<9; j++) 
				if (!puzzle[i][j].isToDraw())
					puzzle[i][j].clear();
	}
	
	/**
	 * With selectedNumber 3, buttons[2] becomes 2 and the other digit buttons 1. buttons[10]
	 * becomes 2 only for the eraser.
	 */
	private void updateButtons() {
		for (int i=0; i<9; i++) {
		    buttons[i] = (i == selectedNumber-1) ? 2 : 1;
		}
		buttons[10] = (selectedNumber == 10) ? 2 : 1;
	}
	
	/**
	 * Only clears flags, so the caller must reset them first. Each placed value is struck from its
	 * row, column and box. For example, a 4 at [2][5] clears possible[3] in every [a][5], every
	 * [2][a] and the box x 0-2, y 3-5. The candidate counts are then recomputed.
	 */
	private void possibilities() {
		for (int i=0; i<9; i++)
			for (int j=0; j<9; j++) {
				if (puzzle[i][j].getValue() != 0) {
					for (int a=0; a<9; a++) {
						puzzle[a][j].possible[puzzle[i][j].getValue()-1] = false;
						puzzle[i][a].possible[puzzle[i][j].getValue()-1] = false;
					}
					for (int a=(i/3)*3; a<(i/3)*3+3; a++)
						for (int b=(j/3)*3; b<(j/3)*3+3; b++)
							puzzle[a][b].possible[puzzle[i][j].getValue()-1] = false;
				}
			}
		for (int i=0; i<9; i++)
			for (int j=0; j<9; j++) {
				puzzle[i][j].possibles = 0;
				for (int a=0; a<9; a++)
					if (puzzle[i][j].possible[a])
						puzzle[i][j].possibles++;
			}
	}
	
	/**
	 * Fills hidden singles: for each digit and each line or box, a digit that fits exactly one
	 * cell is placed there, and passes repeat until one places nothing. If the grid is still not
	 * full, it guesses on the empty cell with the fewest candidates and recurses. Placed cells get
	 * toDraw false.
	 */
	private boolean solve(NewCustomTile[][] puzzle) {
		int x = -1;
		int y = -1;
		int k = 0;
		int filled = 0;
		boolean isNew = true;
		boolean isValueInUnit = false;
		
		for (int i=0; i<9; i++)
			for (int j=0; j<9; j++) {
				// error flags come from searchError; any one of them fails at once.
				if (puzzle[i][j].error) return false;
				if (puzzle[i][j].getValue() != 0)
					filled++;
			}
		// Only empty cells are reset. Filled cells already have no candidates, since setTile with
		// possible true wipes them.
		for (int i=0; i<9; i++)
			for (int j=0; j<9; j++)
				for (int a=0; a<9; a++)
					if (puzzle[i][j].getValue() == 0)
						puzzle[i][j].possible[a] = true;
		possibilities();
		
		while (isNew) {
			isNew = false;
			for (int l=0; l<9; l++) {
				for (int i=0; i<9; i++) {
					for (int j=0; j<9; j++) {
						// isValueInUnit means the digit is already present in this unit. k counts
						// the cells where it still fits, and x,y is the last of them, which is the
						// only one when k is 1.
						if (puzzle[i][j].getValue() == l+1)
							isValueInUnit = true;
						if (puzzle[i][j].possible[l]) {
							k++;
							x = i;
							y = j;
						}
					}
					// The digit is missing from this unit and no cell can take it. For example, if
					// 7 is absent from a line and every empty cell there already sees a 7, k stays
					// 0.
					if (k == 0 && isValueInUnit == false) // Нет решения
						return false;
					// Candidates are recomputed straight after each placement, so later units in
					// the same pass already see it.
					if (k == 1) {
						puzzle[x][y].setTile(l + 1, true, false);
						newCustomView.invalidate();
						possibilities();
						filled++;
						isNew = true;
						// A grid that starts full is caught after this loop.
						if (filled == 81)
							return true;
					}
					isValueInUnit = false;
					k = 0;
				}
			}
			// This pass fixes j and walks i, checking the other line direction.
			for (int l=0; l<9; l++) {
				for (int j=0; j<9; j++) {
					for (int i=0; i<9; i++) {
						if (puzzle[i][j].getValue() == l+1)
							isValueInUnit = true;
						if (puzzle[i][j].possible[l]) {
							k++;
							x = i;
							y = j;
						}
					}
					if (k == 0 && isValueInUnit == false) // Нет решения
						return false;
					if (k == 1) {
						puzzle[x][y].setTile(l + 1, true, false);
						newCustomView.invalidate();
						possibilities();
						filled++;
						isNew = true;
						if (filled == 81)
							return true;
					}
					isValueInUnit = false;
					k = 0;
				}
			}
			// p%3 picks the band of first indexes and p/3 the band of second ones. For example,
			// p=5 covers i 6-8 and j 3-5.
			for (int l=0; l<9; l++) {
				for (int p=0; p<9; p++) {
					for (int i=(p%3)*3; i<(p%3)*3+3; i++)
						for (int j=(p/3)*3; j<(p/3)*3+3; j++) {
							if (puzzle[i][j].getValue() == l+1)
								isValueInUnit = true;
							if (puzzle[i][j].possible[l]) {
								k++;
								x = i;
								y = j;
							}
						}
					if (k == 0 && isValueInUnit == false) // Нет решения
							return false;
					if (k == 1) {
						puzzle[x][y].setTile(l + 1, true, false);
						newCustomView.invalidate();
						possibilities();
						filled++;
						isNew = true;
						if (filled == 81)
							return true;
					}
					isValueInUnit = false;
					k = 0;
				}
			}
		}
		
		if (filled == 81)
			return true;
		// The recursive call changes this same array, so values, flags and candidates are
		// snapshotted here so each failed guess can be undone.
		NewCustomTile[][] diagram = new NewCustomTile[9][9];
		for (int i=0; i<9; i++)
			for (int j=0; j<9; j++) {
				diagram[i][j] = new NewCustomTile();
				diagram[i][j].setTile(puzzle[i][j].getValue(), true, puzzle[i][j].isToDraw());
				diagram[i][j].error = puzzle[i][j].error;
				diagram[i][j].possibles = puzzle[i][j].possibles;
				System.arraycopy(puzzle[i][j].possible, 0, diagram[i][j].possible, 0, 9);
			}
		
		int min = 9;
		int x1 = 0;
		int y1 = 0;
		// The strict < keeps the first cell found when two have the same count.
		for (int i=0; i<9; i++)
			for (int j=0; j<9; j++)
				if (puzzle[i][j].getValue() == 0)
					if (puzzle[i][j].possibles < min) {
						min = puzzle[i][j].possibles;
						x1 = i; y1 = j;					}
		
		// Each candidate is tried in turn. After a failure the whole grid is restored from the
		// snapshot before the next try, and if none works the call returns false.
		for (int i=0; i<9; i++)
			if (puzzle[x1][y1].possible[i]) {
				puzzle[x1][y1].setTile(i + 1, true, false);
				if (solve(puzzle))
					return true;
				for (int q=0; q<9; q++)
					for (int w=0; w<9; w++) {
						puzzle[q][w].setTile(diagram[q][w].getValue(), true, diagram[q][w].isToDraw());
						puzzle[q][w].error = diagram[q][w].error;
						puzzle[q][w].possibles = diagram[q][w].possibles;
						System.arraycopy(diagram[q][w].possible, 0, puzzle[q][w].possible, 0, 9);
					}
			}
		
		return false;
	}
	
    /**
     * Number 10 clears the cell. Any other number becomes the cell's value with its candidates
     * wiped. The whole grid is then rechecked for duplicates.
     */
    public void setTile(int number, boolean toDraw) {
       if (number == 10)
           puzzle[selx][sely].clear();
       else
           puzzle[selx][sely].setTile(number, true, toDraw);
       searchError();
    }

	private boolean screenOn() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("screenOn", true);
	}

	/**
	 * Walks the first index outermost ([0][0], [0][1], ...), which is not the order
	 * saveNewCustomPuzzle uses. loadFromString reads back in this same order, so the draft
	 * round-trips.
	 */
	private String diagramToString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (NewCustomTile[] tiles : puzzle) {
			for (NewCustomTile tile : tiles) {
				stringBuilder.append(tile.getValue());
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Expects at least 81 characters, or charAt throws. Each character becomes a given with no
	 * candidates, zeros included.
	 */
	private void loadFromString(String diagramString) {
		int i = 0;
		for (NewCustomTile[] tiles : puzzle) {
			for (NewCustomTile tile : tiles) {
				tile.setTile(Character.getNumericValue(diagramString.charAt(i++)), true, true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean retval = true;
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_DPAD_UP:
	        {
	            // selected receives the shifted coordinates. Up and down change sely, left and
	            // right change selx.
	            newCustomView.selected(selx, sely-1, true);
	            newCustomView.requestFocus();
	            break;
	        }
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        {
	            newCustomView.selected(selx, sely+1, true);
	            newCustomView.requestFocus();
	            break;
	        }
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        {
	            newCustomView.selected(selx-1, sely, true);
	            newCustomView.requestFocus();
	            break;
	        }
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        {
	            newCustomView.selected(selx+1, sely, true);
	            newCustomView.requestFocus();
	            break;
	        }
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_ENTER:
	        {
	            // A selectedNumber of 10 reaches setTile here, which clears the cell.
	            if(inputType==1 && selectedNumber>0) {
	                setTile(selectedNumber, true);
	            }
	            retval = super.onKeyDown(keyCode, event);
	            break;
	        }

	        // In select mode this only arms the eraser. buttons is not rebuilt.
	        case KeyEvent.KEYCODE_DEL: // clear
	        case KeyEvent.KEYCODE_SPACE:
	        case KeyEvent.KEYCODE_0: {
	            if(inputType==0) {
	                puzzle[selx][sely].clear();
	                searchError();
	                newCustomView.invalidate();
	            } else {
	                selectedNumber = 10;
	                newCustomView.invalidate();
	            }
	            break;
	        }
	            // In select mode the digit keys only set selectedNumber, and neither buttons nor
	            // the view is refreshed.
	            case KeyEvent.KEYCODE_1: {
	            if(inputType==0) {
	                setTile(1 ,true);
	            } else {
	                selectedNumber = 1;
	            }
	            break;
	            }
	            case KeyEvent.KEYCODE_2: {
	            if(inputType==0) {
	                setTile(2 ,true);
	            } else {
	                selectedNumber = 2;
	            }
	            break;
	            }
	            case KeyEvent.KEYCODE_3: {
	            if(inputType==0) {
	                setTile(3 ,true);
	            } else {
	                selectedNumber = 3;
	            }
	            break;
	            }
	            case KeyEvent.KEYCODE_4: {
	            if(inputType==0) {
	                setTile(4 ,true);
	            } else {
	                selectedNumber = 4;
	            }
	            break;
	            }
	            case KeyEvent.KEYCODE_5: {
	            if(inputType==0) {
	                setTile(5 ,true);
	            } else {
	                selectedNumber = 5;
	            }
	            break;
	            }
	            case KeyEvent.KEYCODE_6: {
	            if(inputType==0) {
	                setTile(6 ,true);
	            } else {
	                selectedNumber = 6;
	            }
	            break;
	            }
	            case KeyEvent.KEYCODE_7: {
	            if(inputType==0) {
	                setTile(7 ,true);
	            } else {
	                selectedNumber = 7;
	            }
	            break;
	            }
	            case KeyEvent.KEYCODE_8: {
	            if(inputType==0) {
	                setTile(8 ,true);
	            } else {
	                selectedNumber = 8;
	            }
	            break;
	            }
	            case KeyEvent.KEYCODE_9: {
	            if(inputType==0) {
	                setTile(9 ,true);
	            } else {
	                selectedNumber = 9;
	            }
	            break;
	            }
	        // Keys not handled here go to the default Activity handling.
	        default:
	            retval = super.onKeyDown(keyCode, event);
	            break;
	    }
	    return retval;
	}
}

/*
 * Static helpers: formats elapsed milliseconds as clock text, builds a non-cancelable two-button
 * dialog from resource ids, and converts between 81-character digit strings and 9x9 int grids in
 * row-major order.
 */
package torremex.sudoku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Utils {
	
	public static String timeToString(long millis) {
        // Sub-second time is dropped. For example, 3725000 ms gives 3725 s, so 1 hour, (3725 -
        // 3600) / 60 = 2 minutes and 5 seconds, which prints "1:02:05". Below one hour, minutes
        // are not padded: 65000 ms prints "1:05".
        int seconds = (int)(millis / 1000);
        int hours = seconds / 3600;
        int minutes = (seconds - 3600 * hours) / 60;
        seconds = seconds % 60;
        
        StringBuilder timeSB = new StringBuilder();
        if (hours > 0) {
            timeSB.append(hours).append(minutes < 10 ? ":0" : ":");
        } 
        timeSB.append(minutes);
        
        timeSB.append(seconds < 10 ? ":0" : ":").append(seconds);
        return timeSB.toString();
	}
	
	public static AlertDialog buildDialog(Context context, int mess, int title, int pos, int neg, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(mess).setTitle(title).setCancelable(false)
		.setPositiveButton(pos, posListener)
		.setNegativeButton(neg, negListener);
		return builder.create();
	}
	
	public static int[][] stringToArray(String src) {
        
        // Precondition: exactly one character per cell of the 9x9 grid.
        if (src.length() != 81) {
            throw new IllegalArgumentException(src + "has length " +
                src.length() + " instead of 81");
        }
        
        int[][] diagram = new int[9][9];
        int index = 0;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // Cell (i, j) is taken from character 9*i + j. Subtracting '0' turns '0'..'9' into
                // 0..9; any other character yields an out-of-range value and raises no error.
                diagram[i][j] = src.charAt(index++) - '0';
            }
        }
        return diagram;
	}
	
	public static String arrayToString(int[][] matrix) {
		String result = "";
		
		// Reverses stringToArray row by row. Only values 0..9 produce one character each and
		// round-trip to the same grid.
		for (int[] ia : matrix) {
			for (int i : ia) {
				result += String.valueOf(i);
			}
		}
		
		return result;
	}
}

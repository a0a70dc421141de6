/*
 * Turns the six per-difficulty preference records into one compact string. Each count, time/1000
 * and best/1000 is written in base 36 and separated by commas, then followed directly by the
 * checksum and shortened by compressStatsString. StatisticsImport reads the same DELIMITER and
 * RADIX to reverse it.
 */
package torremex.sudoku.statistics;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class StatisticsExport {

    static final String DELIMITER = ",";
    static final int RADIX = 36;

    private SharedPreferences sharedPreferences;

    public StatisticsExport(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public String exportStatistics() {
        String[] diffTable = new String[]{"ve", "e", "m", "h", "vh", "ex"};
        List<DifficultyStats> statsList = new ArrayList<DifficultyStats>();

        for (int i = 0; i < 6; i++) {
            statsList.add(new DifficultyStats(
                            this.sharedPreferences.getInt("count" + diffTable[i], 0),
                            this.sharedPreferences.getLong("time" + (diffTable[i]), 0),
                            this.sharedPreferences.getLong("best" + (diffTable[i]), 0)
                    )
            );
        }

        StringBuilder builder = new StringBuilder();
        for (DifficultyStats diff : statsList) {
            // Times are cut to whole thousands, so remainders below a thousand are lost. For
            // example, count 3, time 125000 and best 40000 give "3,3h,14,", and their checksum
            // share is 3 + 125 + 40 = 168.
            builder
                    .append(Integer.toString(diff.getCount(), RADIX)).append(DELIMITER)
                    .append(Long.toString(diff.getTime() / 1000, RADIX)).append(DELIMITER)
                    .append(Long.toString(diff.getBest() / 1000, RADIX)).append(DELIMITER);
        }
        // Drops the trailing comma, so the checksum digits join the last best value with no
        // delimiter between them.
        builder.deleteCharAt(builder.length() - 1);

        String statsString = builder.append(StatisticsChecksum.calculateChecksum(statsList)).toString();

        return compressStatsString(statsString);
    }

    private String compressStatsString(String stats) {
        // A difficulty with all three values zero collapses to a single "0". A comma is put in
        // front while replacing, so the first difficulty is shortened like the others.
        return ("," + stats).replace(",0,0,0", ",0").substring(1);
    }

}

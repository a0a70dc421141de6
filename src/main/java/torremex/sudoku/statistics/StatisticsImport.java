/*
 * Restores statistics from an exported string. The constructor expands zero-collapsed
 * difficulties; importStatistics splits off the last two characters as the checksum, parses 18
 * base-36 fields into six records, checks the checksum and only then writes preferences. Overall
 * totals are recomputed as the sums of the imported counts and times.
 */
package torremex.sudoku.statistics;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class StatisticsImport {

    private SharedPreferences sharedPreferences;
    private String statsString;

    public StatisticsImport(SharedPreferences sharedPreferences, String statsString) {
        this.sharedPreferences = sharedPreferences;
        this.statsString = decompressStatsString(statsString);
    }

    private String decompressStatsString(String stats) {
        // Each ",0" becomes ",0,0,0", reversing the export shortening. The added leading comma
        // lets the first field match too.
        return ("," + stats).replace(",0", ",0,0,0").substring(1);
    }

    public void importStatistics() throws Exception {
        String checksum = statsString.substring((statsString.length() - 2));
        statsString = statsString.substring(0, statsString.length() - 2);
        // Fewer than 18 fields cause ArrayIndexOutOfBoundsException, and non-base-36 text causes
        // NumberFormatException, both before anything is stored.
        String[] stats = statsString.split(StatisticsExport.DELIMITER);
        List<DifficultyStats> statsList = new ArrayList<DifficultyStats>();

        int overallFinished = 0;
        long overallTime = 0;

        for (int i = 0; i < 6; i++) {
            int j = i * 3;
            // Multiplying by 1000 restores the exported whole-thousand units.
            DifficultyStats difficultyStats = new DifficultyStats(
                    Integer.parseInt(stats[j], StatisticsExport.RADIX),
                    Long.parseLong(stats[j + 1], StatisticsExport.RADIX) * 1000,
                    Long.parseLong(stats[j + 2], StatisticsExport.RADIX) * 1000
            );
            statsList.add(difficultyStats);
            overallFinished += difficultyStats.getCount();
            overallTime += difficultyStats.getTime();
        }

        if (!StatisticsChecksum.validateChecksum(statsList, checksum)) {
            throw new InvalidChecksumException();
        }

        storeStatistics(overallFinished, overallTime, statsList);
    }

    private void storeStatistics(int overallFinished, long overallTime, List<DifficultyStats> statsList) {
        String[] diffTable = new String[]{"ve", "e", "m", "h", "vh", "ex"};
        SharedPreferences.Editor editor = this.sharedPreferences.edit();

        editor.putInt("countoverall", overallFinished);
        editor.putLong("timeoverall", overallTime);

        for (int i = 0; i < 6; i++) {
            DifficultyStats diff = statsList.get(i);
            // Difficulties with a zero count leave their existing keys untouched, while the
            // overall totals are always replaced.
            if (diff.getCount() != 0) {
                editor.putInt("count" + (diffTable[i]), diff.getCount());
                editor.putLong("time" + (diffTable[i]), diff.getTime());
                editor.putLong("best" + (diffTable[i]), diff.getBest());
            }
        }
        editor.apply();
    }

}

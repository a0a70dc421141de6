/*
 * Computes a two-digit checksum over the difficulty records: the sum of each count plus best and
 * total time in whole thousands, taken modulo 100.
 */
package torremex.sudoku.statistics;

import java.util.List;

class StatisticsChecksum {

    static String calculateChecksum(List<DifficultyStats> statistics) {
        long checkSum = 0;

        for (DifficultyStats diff : statistics) {
            checkSum += diff.getCount() + (diff.getBest() / 1000) + (diff.getTime() / 1000);
        }
        checkSum = checkSum % 100;

        // Pads to two digits, so 7 becomes "07" and the import can take exactly the last two
        // characters.
        return String.format("%s%d", checkSum < 10 ? "0" : "", checkSum);
    }

    static boolean validateChecksum(List<DifficultyStats> statistics, String checksum) {
        long checkSum = 0;

        for (DifficultyStats diff : statistics) {
            checkSum += diff.getCount() + (diff.getBest() / 1000) + (diff.getTime() / 1000);
        }
        return checkSum % 100 == Integer.parseInt(checksum);
    }

}

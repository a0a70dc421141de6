/*
 * Holds one difficulty's finished count, total play time and best time, set only by the
 * constructor and read by export, import and the checksum.
 */
package torremex.sudoku.statistics;

class DifficultyStats {
    private int count;
    private long time;
    private long best;

    DifficultyStats(int count, long time, long best) {
        this.count = count;
        this.time = time;
        this.best = best;
    }

    public int getCount() {
        return count;
    }

    public long getTime() {
        return time;
    }

    long getBest() {
        return best;
    }
}

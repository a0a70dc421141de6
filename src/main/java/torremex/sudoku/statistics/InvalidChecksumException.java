/*
 * Thrown by the import when the decoded values fail checksum validation.
 */
package torremex.sudoku.statistics;

class InvalidChecksumException extends Exception {
}

/*
 * Raised through the completer when the merge dialog's manual option is chosen.
 */
package app.zenvadex;

public class ConflictException extends Exception {
}

/*
 * Callback run after a message or rate dialog has been dismissed by its button.
 */
package app.dialog;

public interface CloseListener {

    void close();

}

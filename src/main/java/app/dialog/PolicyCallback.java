/*
 * Receives the user's answer from the policy dialog: cancel on decline, onAgree on accept.
 */
package app.dialog;

public interface PolicyCallback
{
    void cancel();
    void onAgree();
}

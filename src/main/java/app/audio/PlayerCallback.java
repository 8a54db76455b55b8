/*
 * Two callbacks that dialogs invoke on their host activity: confirm and dismiss.
 */
package app.audio;

public interface PlayerCallback
{
    void onConfirm();

    void onDismiss();
}

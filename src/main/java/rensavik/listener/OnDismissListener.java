/*
 * Callback that receives an arbitrary object when something is dismissed.
 */
package rensavik.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}

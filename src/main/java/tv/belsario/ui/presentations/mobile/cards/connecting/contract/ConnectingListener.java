/*
 * Implemented by a connecting card; its view's cancel button calls onCancel.
 */
package tv.belsario.ui.presentations.mobile.cards.connecting.contract;

public interface ConnectingListener {
    void onCancel();
}

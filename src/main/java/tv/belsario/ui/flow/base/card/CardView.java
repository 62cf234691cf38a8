package tv.belsario.ui.flow.base.card;

/**
 * What a card shows.
 */
public interface CardView {
    void showMessage(String message);

    void dismiss();
}

/*
 * Holds a card's presentation type, fixed at construction; SelectCardManager's ConfigProvider
 * gives DEFAULT.
 */
package tv.belsario.ui.flow.device.config;

/**
 * How a card presents itself.
 */
public class CardConfig {

    public enum Type {
        DEFAULT, SMART_HELP
    }

    private final Type type;

    public CardConfig(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}

package tv.belsario.utils.Async;

import java.util.List;

/**
 * An HTTP header: a name and its values.
 */
public class Header {

    private final String name;
    private final List<String> values;

    public Header(String name, List<String> values) {
        this.name = name;
        this.values = values;
    }

    @Override
    public String toString() {
        return name + ": " + values;
    }
}

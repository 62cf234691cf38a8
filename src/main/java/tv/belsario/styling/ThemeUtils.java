package tv.belsario.styling;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads values of the current theme.
 */
public class ThemeUtils {

    /**
     * The colour that the theme gives the attribute; 0 (transparent) when it gives none.
     */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }
}

/*
 * Builds a context whose resources resolve in a chosen locale.
 */
package localehelper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose configuration carries the given locale.
 */
public class LocaleContextWrapper extends ContextWrapper {
    private LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        // Works on a copy, so the base context's own configuration is left unchanged and only the
        // locale differs.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new LocaleContextWrapper(context.createConfigurationContext(config));
    }
}

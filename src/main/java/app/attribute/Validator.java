package app.attribute;

import java.util.Arrays;
import java.util.Objects;

/**
 * Checks values and keeps the key of the first error.
 */
public class Validator {

    /**
     * The message key of the first error or null
     */
    public String error;

    /**
     * A missing value (null or a blank text) sets the error
     *
     * @param value The value
     * @param key   The message key of the error
     * @return This validator
     */
    public Validator required(final Object value, final String key) {
        // Only the first failing check sets the error, so the order of calls decides which key is
        // reported. Whitespace-only text counts as missing.
        if (this.error == null && (value == null || value instanceof String && ((String) value).isBlank()))
            this.error = key;
        return this;
    }

    /**
     * More than one given value sets the error
     *
     * @param key    The message key of the error
     * @param values The values of which at most one may be non-null
     * @return This validator
     */
    public Validator exclusive(final String key, final Object[] values) {
        // values itself must not be null. For example, {null, "a", 1} has two non-null values and
        // fails.
        if (this.error == null && Arrays.stream(values).filter(Objects::nonNull).count() > 1)
            this.error = key;
        return this;
    }

    /**
     * @return The translated error or null, if all checks passed
     */
    public String result() {
        // The error key is translated only here; an unknown key comes back as itself.
        return this.error == null ? null : TranslationService.get(this.error);
    }
}

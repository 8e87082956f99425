/*
 * Converts values between native and database form and tests them for null, numeric, length and
 * pattern matches.
 */
package unnamed;

public interface ValueConverter {

    Object toNative(Object source);

    Object toDatabaseValue(Object source);

    boolean isNullValue(Object source);

    boolean isNumeric(Object source);

    int getLength(Object source);

    boolean matchesPattern(Object source, String pattern, String options);
}

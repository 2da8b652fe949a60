/*
 * Reports whether a string is non-null and not made only of whitespace or control characters.
 */
package ads;

public abstract class Strings {
  public static boolean isNotBlank(String value) {
    return value != null && value.trim().length() > 0;
  }
}

/*
 * Normalizes a user-entered code and checks it against length and format rules. The result carries
 * a numeric status, the normalized text and its length. validate calls trimAll first, so every
 * check sees text with its edges trimmed and all line breaks removed.
 */
package app.validation;

import java.util.regex.Pattern;

public abstract class CodeValidator {
      /**
       * Matches one alphanumeric run followed by exactly three more runs, each optionally preceded
       * by a single hyphen or underscore, so separators cannot lead, trail, double up or exceed
       * three. Example: AB-CD_EF-GH matches, while AB--CD and AB-CD-EF-GH-IJ do not.
       */
      public static final Pattern CODE_PATTERN = Pattern.compile("^[a-zA-Z0-9]+(?:[\\-_]?[a-zA-Z0-9]+){3}$");

      /**
       * Only these six characters count; other Unicode spaces such as U+00A0 are kept.
       */
      public static boolean isWhitespace(char c) {
         return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == 0 || c == 11;
      }

      public static String trimEdges(String s) {
         if (s.isEmpty()) {
            return s;
         } else {
            int start = 0;
            int end = s.length() - 1;

            // For an all-whitespace string, start passes end, the second loop never runs and
            // substring(n, n) gives an empty string. The same instance is returned when nothing is
            // trimmed, and s must not be null.
            while (start <= end && isWhitespace(s.charAt(start))) {
               start++;
            }

            while (end >= start && isWhitespace(s.charAt(end))) {
               end--;
            }

            return start == 0 && end == s.length() - 1 ? s : s.substring(start, end + 1);
         }
      }

      public static String removeLineBreaks(String s) {
         if (s.indexOf(10) < 0 && s.indexOf(13) < 0) {
            return s;
         } else {
            StringBuilder out = new StringBuilder(s.length());

            for (int i = 0; i < s.length(); i++) {
               char c = s.charAt(i);
               if (c != '\n' && c != '\r') {
                  out.append(c);
               }
            }

            return out.toString();
         }
      }

      /**
       * Trims before removing breaks, so spaces beside an interior break survive: " ab \n cd "
       * becomes "ab  cd".
       */
      public static String trimAll(String input) {
         if (input == null) {
            return "";
         } else {
            String out = removeLineBreaks(trimEdges(input));
            return out;
         }
      }

      // Result codes: 10 empty, 11 too short, 12 too long, 13 bad format, 0 valid
      public static CodeValidator.CodeValidationResult validate(String input) {
         String code = trimAll(input);
         if (code.isEmpty()) {
            return CodeValidator.CodeValidationResult.error(10, code, 0);
         } else {
            // Counts code points, so a surrogate pair counts as one; accepted lengths are 5 to 20
            // inclusive, and the pattern then admits only ASCII letters, digits, hyphens and
            // underscores.
            int length = code.codePointCount(0, code.length());
            if (length < 5) {
               return CodeValidator.CodeValidationResult.error(11, code, length);
            } else if (length > 20) {
               return CodeValidator.CodeValidationResult.error(12, code, length);
            } else {
               return !CODE_PATTERN.matcher(code).matches()
                       ? CodeValidator.CodeValidationResult.error(13, code, length)
                       : CodeValidator.CodeValidationResult.valid(code, length);
            }
         }
      }

      public static final class CodeValidationResult {
         public final int code;
         public final String value;
         public final int length;

         public CodeValidationResult(int code, String value, int length) {
            this.code = code;
            this.value = value;
            this.length = length;
         }

         public static CodeValidator.CodeValidationResult error(int code, String value, int length) {
            return new CodeValidator.CodeValidationResult(code, value, length);
         }

         public static CodeValidator.CodeValidationResult valid(String value, int length) {
            return new CodeValidator.CodeValidationResult(0, value, length);
         }

         public boolean isValid() {
            return this.code == 0;
         }
      }
}

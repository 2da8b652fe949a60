/*
 * Normalizes free-text phrases and checks only their length, with no format pattern. validate
 * trims the edges, strips line breaks and accepts 5 to 64 code points. It returns the normalized
 * phrase together with its status and length.
 */
package app.validation;

public abstract class PhraseValidator {

      /**
       * Treats only space, tab, line feed, carriage return, char 0 and char 11 as trimmable.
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

            // Example: "  hi  " gives start 2 and end 3, so substring(2, 4) returns "hi".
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

            // Interior breaks are dropped without adding a space, so "hi\nthere" becomes
            // "hithere".
            for (int i = 0; i < s.length(); i++) {
               char c = s.charAt(i);
               if (c != '\n' && c != '\r') {
                  out.append(c);
               }
            }

            return out.toString();
         }
      }

      public static String trimAll(String input) {
         // Null gives an empty string, which validate reports as code 10.
         if (input == null) {
            return "";
         } else {
            String out = removeLineBreaks(trimEdges(input));
            return out;
         }
      }

      // Result codes: 10 empty, 11 too short, 12 too long, 0 valid
      public static PhraseValidator.PhraseValidationResult validate(String input) {
         String phrase = trimAll(input);
         if (phrase.isEmpty()) {
            return PhraseValidator.PhraseValidationResult.error(10, phrase, 0);
         } else {
            // Example: "  hi\n there " becomes "hi there", 8 code points and valid; an emoji
            // counts once even though it takes two chars.
            int length = phrase.codePointCount(0, phrase.length());
            if (length < 5) {
               return PhraseValidator.PhraseValidationResult.error(11, phrase, length);
            } else {
               return length > 64
                       ? PhraseValidator.PhraseValidationResult.error(12, phrase, length)
                       : PhraseValidator.PhraseValidationResult.valid(phrase, length);
            }
         }
      }

      /**
       * isValid is true only for status 0; the phrase field holds the normalized text, not the raw
       * input.
       */
      public static final class PhraseValidationResult {
         public final int code;
         public final String phrase;
         public final int length;

         public PhraseValidationResult(int code, String phrase, int length) {
            this.code = code;
            this.phrase = phrase;
            this.length = length;
         }

         public static PhraseValidator.PhraseValidationResult error(int code, String phrase, int length) {
            return new PhraseValidator.PhraseValidationResult(code, phrase, length);
         }

         public static PhraseValidator.PhraseValidationResult valid(String phrase, int length) {
            return new PhraseValidator.PhraseValidationResult(0, phrase, length);
         }

         public boolean isValid() {
            return this.code == 0;
         }
      }
}

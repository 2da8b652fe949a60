/*
 * Turns typed text into a country code from a supplied country list. resolveCountry tries, in
 * order, the localeCountry argument, a two-letter code typed by the user, and a case- and
 * accent-insensitive match on the listed names. It returns the first code found in the list, or an
 * error. Codes are compared uppercased, after normalize strips line breaks and surrounding
 * whitespace.
 */
package app.validation;

import java.text.Collator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class CountryResolver {

      /**
       * Removes CR and LF anywhere, then String.trim drops leading and trailing characters up to
       * U+0020; null gives an empty string.
       */
      public static String normalize(String input) {
         if (input == null) {
            return "";
         } else {
            String out = input.replace("\n", "");
            out = out.replace("\r", "");
            return out.trim();
         }
      }

      public static CountryResolver.CountryResolution resolveCountry(
              String userInput, String localeCountry, List<CountryList.Country> countries, Locale locale
      ) {
         String input = normalize(userInput);
         if (input.isEmpty()) {
            // Error 1 means nothing usable was typed; every error result carries an empty code.
            return CountryResolver.CountryResolution.error(1, "");
         } else {
            // Only codes from the supplied list are accepted. A null list leaves the set empty, so
            // every later step fails and error 2 results.
            Set<String> validCodes = new HashSet<>();
            if (countries != null) {
               for (int i = 0; i < countries.size(); i++) {
                  CountryList.Country country = countries.get(i);
                  if (country != null && country.code != null) {
                     String code = normalize(country.code).toUpperCase(Locale.ROOT);
                     if (!code.isEmpty()) {
                        validCodes.add(code);
                     }
                  }
               }
            }

            // Once the input is non-empty, a listed localeCountry is returned whatever was typed.
            // Example: input "France" with localeCountry "de" and DE listed gives DE.
            if (localeCountry != null && !normalize(localeCountry).isEmpty()) {
               String localeCode = normalize(localeCountry).toUpperCase(Locale.ROOT);
               if (validCodes.contains(localeCode)) {
                  return CountryResolver.CountryResolution.success(localeCode);
               }
            }

            // Two ASCII letters are tried as a code, so "fr" becomes FR if FR is listed; otherwise
            // the input still goes on to name matching.
            if (input.matches("^[a-zA-Z]{2}$")) {
               String code = input.toUpperCase(Locale.ROOT);
               if (validCodes.contains(code)) {
                  return CountryResolver.CountryResolution.success(code);
               }
            }

            // Fall back to matching the input against localized country names
            Locale safeLocale = locale != null ? locale : Locale.getDefault();
            Collator collator = Collator.getInstance(safeLocale);
            collator.setStrength(Collator.PRIMARY);
            if (countries != null) {
               for (int i = 0; i < countries.size(); i++) {
                  CountryList.Country country = countries.get(i);
                  // Primary strength makes "france" and "FRANCE" equal "France" and ignores
                  // accents; the first matching entry in list order wins.
                  if (country != null && country.name != null && collator.compare(input, country.name) == 0) {
                     String code = normalize(country.code).toUpperCase(Locale.ROOT);
                     if (!code.isEmpty()) {
                        return CountryResolver.CountryResolution.success(code);
                     }
                  }
               }
            }

            // Error 2 means neither a listed code nor a listed name matched.
            return CountryResolver.CountryResolution.error(2, "");
         }
      }

      /**
       * supported is true only for success results, which always have errorCode 0.
       */
      public static final class CountryResolution {
         public final boolean supported;
         public final int errorCode;
         public final String countryCode;

         public CountryResolution(boolean supported, int errorCode, String countryCode) {
            this.supported = supported;
            this.errorCode = errorCode;
            this.countryCode = countryCode;
         }

         public static CountryResolver.CountryResolution error(int errorCode, String countryCode) {
            return new CountryResolver.CountryResolution(false, errorCode, countryCode);
         }

         public static CountryResolver.CountryResolution success(String countryCode) {
            return new CountryResolver.CountryResolution(true, 0, countryCode);
         }

         public boolean isSupported() {
            return this.supported;
         }
      }
}

/*
 * Builds a list of ISO country codes paired with their names in a given locale, sorted by name
 * using that locale's collation. CountryResolver accepts this list to check codes and match typed
 * names.
 */
package app.validation;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class CountryList {

      public static List<CountryList.Country> getCountries(Locale locale) {
         String[] countryCodes = Locale.getISOCountries();
         List<CountryList.Country> countries = new ArrayList<>(countryCodes.length);

         for (int i = 0; i < countryCodes.length; i++) {
            String code = countryCodes[i];
            // An empty language gives a locale that carries only the region, so getDisplayCountry
            // yields just the country name.
            Locale countryLocale = new Locale("", code);
            String name = countryLocale.getDisplayCountry(locale);
            // Countries whose display name is blank are left out.
            if (name != null && !name.trim().isEmpty()) {
               countries.add(new CountryList.Country(code, name));
            }
         }

         Collator collator = Collator.getInstance(locale);
         // Primary strength ignores case and accents, so names differing only in those compare
         // equal; Collections.sort is stable, so such ties keep ISO code order.
         collator.setStrength(Collator.PRIMARY);
         Collections.sort(
                 countries,
                 new Comparator<CountryList.Country>() {
                    public int compare(CountryList.Country a, CountryList.Country b) {
                       return collator.compare(a.name, b.name);
                    }
                 }
         );
         return countries;
      }

      public static final class Country {
         public final String code;
         public final String name;

         public Country(String code, String name) {
            this.code = code;
            this.name = name;
         }

         @Override
         public String toString() {
            return this.name;
         }
      }
}

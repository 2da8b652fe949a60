/*
 * Fills an inherited lookup table of Japanese numeral spellings in two directions. Kanji numerals
 * from 零 up to 百 map to an array of two readings: ASCII digits first, then the same digits in
 * full-width form. ASCII digit strings map back to a one-element array holding the kanji spelling.
 * The digit keys cover 0 to 99 one by one, then only round hundreds, round thousands and 10000.
 * The whole table is built by the single override populateMappings, which writes into the mappings
 * field it inherits.
 */
package app.furigana;

/**
 * Holds no state of its own, so the table's contents depend only on the puts in populateMappings,
 * with storage and lookup left to ReadingMapBase.
 */
public class ChineseNumerals extends ReadingMapBase {
	
	@Override
	public void populateMappings() {

		// Kanji to digits: each of these entries has exactly two values, index 0 in ASCII and
		// index 1 in full-width digits. A caller that picks one form must use the same index for
		// every key here, since the digit-keyed entries further down carry only one value.
		mappings.put("百", new String[] {"100", "１００"} );
		// The two-character tens-and-units spellings sit next to their shorter pieces, so 九十九 is a
		// key of its own as well as 九十 and 九. A lookup of the whole string returns {"99", "９９"}
		// without any arithmetic.
		mappings.put("九十九", new String[] {"99", "９９"} );
		mappings.put("九十八", new String[] {"98", "９８"} );
		mappings.put("九十七", new String[] {"97", "９７"} );
		mappings.put("九十六", new String[] {"96", "９６"} );
		mappings.put("九十五", new String[] {"95", "９５"} );
		mappings.put("九十四", new String[] {"94", "９４"} );
		mappings.put("九十三", new String[] {"93", "９３"} );
		mappings.put("九十二", new String[] {"92", "９２"} );
		mappings.put("九十一", new String[] {"91", "９１"} );
		// A bare tens spelling such as 九十 is kept separate from the 九十X entries and yields {"90",
		// "９０"}.
		mappings.put("九十", new String[] {"90", "９０"} );
		mappings.put("八十九", new String[] {"89", "８９"} );
		mappings.put("八十八", new String[] {"88", "８８"} );
		mappings.put("八十七", new String[] {"87", "８７"} );
		mappings.put("八十六", new String[] {"86", "８６"} );
		mappings.put("八十五", new String[] {"85", "８５"} );
		mappings.put("八十四", new String[] {"84", "８４"} );
		mappings.put("八十三", new String[] {"83", "８３"} );
		mappings.put("八十二", new String[] {"82", "８２"} );
		mappings.put("八十一", new String[] {"81", "８１"} );
		mappings.put("八十", new String[] {"80", "８０"} );
		mappings.put("七十九", new String[] {"79", "７９"} );
		mappings.put("七十八", new String[] {"78", "７８"} );
		mappings.put("七十七", new String[] {"77", "７７"} );
		mappings.put("七十六", new String[] {"76", "７６"} );
		mappings.put("七十五", new String[] {"75", "７５"} );
		mappings.put("七十四", new String[] {"74", "７４"} );
		mappings.put("七十三", new String[] {"73", "７３"} );
		mappings.put("七十二", new String[] {"72", "７２"} );
		mappings.put("七十一", new String[] {"71", "７１"} );
		mappings.put("七十", new String[] {"70", "７０"} );
		mappings.put("六十九", new String[] {"69", "６９"} );
		mappings.put("六十八", new String[] {"68", "６８"} );
		mappings.put("六十七", new String[] {"67", "６７"} );
		mappings.put("六十六", new String[] {"66", "６６"} );
		mappings.put("六十五", new String[] {"65", "６５"} );
		mappings.put("六十四", new String[] {"64", "６４"} );
		mappings.put("六十三", new String[] {"63", "６３"} );
		mappings.put("六十二", new String[] {"62", "６２"} );
		mappings.put("六十一", new String[] {"61", "６１"} );
		mappings.put("六十", new String[] {"60", "６０"} );
		mappings.put("五十九", new String[] {"59", "５９"} );
		mappings.put("五十八", new String[] {"58", "５８"} );
		mappings.put("五十七", new String[] {"57", "５７"} );
		mappings.put("五十六", new String[] {"56", "５６"} );
		mappings.put("五十五", new String[] {"55", "５５"} );
		mappings.put("五十四", new String[] {"54", "５４"} );
		mappings.put("五十三", new String[] {"53", "５３"} );
		mappings.put("五十二", new String[] {"52", "５２"} );
		mappings.put("五十一", new String[] {"51", "５１"} );
		mappings.put("五十", new String[] {"50", "５０"} );
		mappings.put("四十九", new String[] {"49", "４９"} );
		mappings.put("四十八", new String[] {"48", "４８"} );
		mappings.put("四十七", new String[] {"47", "４７"} );
		mappings.put("四十六", new String[] {"46", "４６"} );
		mappings.put("四十五", new String[] {"45", "４５"} );
		mappings.put("四十四", new String[] {"44", "４４"} );
		mappings.put("四十三", new String[] {"43", "４３"} );
		mappings.put("四十二", new String[] {"42", "４２"} );
		mappings.put("四十一", new String[] {"41", "４１"} );
		mappings.put("四十", new String[] {"40", "４０"} );
		mappings.put("三十九", new String[] {"39", "３９"} );
		mappings.put("三十八", new String[] {"38", "３８"} );
		mappings.put("三十七", new String[] {"37", "３７"} );
		mappings.put("三十六", new String[] {"36", "３６"} );
		mappings.put("三十五", new String[] {"35", "３５"} );
		mappings.put("三十四", new String[] {"34", "３４"} );
		mappings.put("三十三", new String[] {"33", "３３"} );
		mappings.put("三十二", new String[] {"32", "３２"} );
		mappings.put("三十一", new String[] {"31", "３１"} );
		mappings.put("三十", new String[] {"30", "３０"} );
		mappings.put("二十九", new String[] {"29", "２９"} );
		mappings.put("二十八", new String[] {"28", "２８"} );
		mappings.put("二十七", new String[] {"27", "２７"} );
		mappings.put("二十六", new String[] {"26", "２６"} );
		mappings.put("二十五", new String[] {"25", "２５"} );
		mappings.put("二十四", new String[] {"24", "２４"} );
		mappings.put("二十三", new String[] {"23", "２３"} );
		mappings.put("二十二", new String[] {"22", "２２"} );
		mappings.put("二十一", new String[] {"21", "２１"} );
		mappings.put("二十", new String[] {"20", "２０"} );
		mappings.put("十九", new String[] {"19", "１９"} );
		mappings.put("十八", new String[] {"18", "１８"} );
		mappings.put("十七", new String[] {"17", "１７"} );
		mappings.put("十六", new String[] {"16", "１６"} );
		mappings.put("十五", new String[] {"15", "１５"} );
		mappings.put("十四", new String[] {"14", "１４"} );
		mappings.put("十三", new String[] {"13", "１３"} );
		mappings.put("十二", new String[] {"12", "１２"} );
		mappings.put("十一", new String[] {"11", "１１"} );
		// 十 alone means ten, and the teens are written 十X with no leading 一, so 十五 gives {"15",
		// "１５"}.
		mappings.put("十", new String[] {"10", "１０"} );
		// Single digits from 九 down to 一 close the kanji side before 零.
		mappings.put("九", new String[] {"9", "９"} );
		mappings.put("八", new String[] {"8", "８"} );
		mappings.put("七", new String[] {"7", "７"} );
		mappings.put("六", new String[] {"6", "６"} );
		mappings.put("五", new String[] {"5", "５"} );
		mappings.put("四", new String[] {"4", "４"} );
		mappings.put("三", new String[] {"3", "３"} );
		mappings.put("二", new String[] {"2", "２"} );
		mappings.put("一", new String[] {"1", "１"} );
		// 零 is the lowest kanji key. The kanji side has no entry above 百, so spellings such as 百一
		// or 二百 have no key here.
		mappings.put("零", new String[] {"0", "０"} );
		
		// Digits to kanji: from here on every value array holds one string. 10000 is written 一万
		// with the leading 一, because in Japanese 万 is not used on its own the way 千 and 百 are.
		mappings.put("10000", new String[] {"一万"} );
		// Thousands appear only as round values, so a key like "9000" gives 九千 while "9001" has no
		// entry.
		mappings.put("9000", new String[] {"九千"} );
		mappings.put("8000", new String[] {"八千"} );
		mappings.put("7000", new String[] {"七千"} );
		mappings.put("6000", new String[] {"六千"} );
		mappings.put("5000", new String[] {"五千"} );
		mappings.put("4000", new String[] {"四千"} );
		mappings.put("3000", new String[] {"三千"} );
		mappings.put("2000", new String[] {"二千"} );
		// 1000 maps to 千 with no 一 in front, following the same convention as 百 below.
		mappings.put("1000", new String[] {"千"} );
		
		// Only round hundreds are present. A string such as "150" is not a key, even though "50"
		// is.
		mappings.put("900", new String[] {"九百"} );
		mappings.put("800", new String[] {"八百"} );
		mappings.put("700", new String[] {"七百"} );
		mappings.put("600", new String[] {"六百"} );
		mappings.put("500", new String[] {"五百"} );
		mappings.put("400", new String[] {"四百"} );
		mappings.put("300", new String[] {"三百"} );
		mappings.put("200", new String[] {"二百"} );
		// "100" → 百 is the exact reverse of the first kanji entry, 百 → {"100", "１００"}, so this
		// value can be looked up again on the kanji side.
		mappings.put("100", new String[] {"百"} );
		
		// Every value from 99 down to 0 matches a kanji key listed above, so "42" → 四十二 → {"42",
		// "４２"} returns to its starting digits. The full-width strings are values only and are
		// never keys, so "４２" finds nothing.
		mappings.put("99", new String[] {"九十九"} );
		mappings.put("98", new String[] {"九十八"} );
		mappings.put("97", new String[] {"九十七"} );
		mappings.put("96", new String[] {"九十六"} );
		mappings.put("95", new String[] {"九十五"} );
		mappings.put("94", new String[] {"九十四"} );
		mappings.put("93", new String[] {"九十三"} );
		mappings.put("92", new String[] {"九十二"} );
		mappings.put("91", new String[] {"九十一"} );
		mappings.put("90", new String[] {"九十"} );
		mappings.put("89", new String[] {"八十九"} );
		mappings.put("88", new String[] {"八十八"} );
		mappings.put("87", new String[] {"八十七"} );
		mappings.put("86", new String[] {"八十六"} );
		mappings.put("85", new String[] {"八十五"} );
		mappings.put("84", new String[] {"八十四"} );
		mappings.put("83", new String[] {"八十三"} );
		mappings.put("82", new String[] {"八十二"} );
		mappings.put("81", new String[] {"八十一"} );
		mappings.put("80", new String[] {"八十"} );
		mappings.put("79", new String[] {"七十九"} );
		mappings.put("78", new String[] {"七十八"} );
		mappings.put("77", new String[] {"七十七"} );
		mappings.put("76", new String[] {"七十六"} );
		mappings.put("75", new String[] {"七十五"} );
		mappings.put("74", new String[] {"七十四"} );
		mappings.put("73", new String[] {"七十三"} );
		mappings.put("72", new String[] {"七十二"} );
		mappings.put("71", new String[] {"七十一"} );
		mappings.put("70", new String[] {"七十"} );
		mappings.put("69", new String[] {"六十九"} );
		mappings.put("68", new String[] {"六十八"} );
		mappings.put("67", new String[] {"六十七"} );
		mappings.put("66", new String[] {"六十六"} );
		mappings.put("65", new String[] {"六十五"} );
		mappings.put("64", new String[] {"六十四"} );
		mappings.put("63", new String[] {"六十三"} );
		mappings.put("62", new String[] {"六十二"} );
		mappings.put("61", new String[] {"六十一"} );
		mappings.put("60", new String[] {"六十"} );
		mappings.put("59", new String[] {"五十九"} );
		mappings.put("58", new String[] {"五十八"} );
		mappings.put("57", new String[] {"五十七"} );
		mappings.put("56", new String[] {"五十六"} );
		mappings.put("55", new String[] {"五十五"} );
		mappings.put("54", new String[] {"五十四"} );
		mappings.put("53", new String[] {"五十三"} );
		mappings.put("52", new String[] {"五十二"} );
		mappings.put("51", new String[] {"五十一"} );
		mappings.put("50", new String[] {"五十"} );
		mappings.put("49", new String[] {"四十九"} );
		mappings.put("48", new String[] {"四十八"} );
		mappings.put("47", new String[] {"四十七"} );
		mappings.put("46", new String[] {"四十六"} );
		mappings.put("45", new String[] {"四十五"} );
		mappings.put("44", new String[] {"四十四"} );
		mappings.put("43", new String[] {"四十三"} );
		mappings.put("42", new String[] {"四十二"} );
		mappings.put("41", new String[] {"四十一"} );
		mappings.put("40", new String[] {"四十"} );
		mappings.put("39", new String[] {"三十九"} );
		mappings.put("38", new String[] {"三十八"} );
		mappings.put("37", new String[] {"三十七"} );
		mappings.put("36", new String[] {"三十六"} );
		mappings.put("35", new String[] {"三十五"} );
		mappings.put("34", new String[] {"三十四"} );
		mappings.put("33", new String[] {"三十三"} );
		mappings.put("32", new String[] {"三十二"} );
		mappings.put("31", new String[] {"三十一"} );
		mappings.put("30", new String[] {"三十"} );
		mappings.put("29", new String[] {"二十九"} );
		mappings.put("28", new String[] {"二十八"} );
		mappings.put("27", new String[] {"二十七"} );
		mappings.put("26", new String[] {"二十六"} );
		mappings.put("25", new String[] {"二十五"} );
		mappings.put("24", new String[] {"二十四"} );
		mappings.put("23", new String[] {"二十三"} );
		mappings.put("22", new String[] {"二十二"} );
		mappings.put("21", new String[] {"二十一"} );
		mappings.put("20", new String[] {"二十"} );
		// Teens go back to the bare 十X form, matching the kanji keys, so "19" gives 十九 and not
		// 一十九.
		mappings.put("19", new String[] {"十九"} );
		mappings.put("18", new String[] {"十八"} );
		mappings.put("17", new String[] {"十七"} );
		mappings.put("16", new String[] {"十六"} );
		mappings.put("15", new String[] {"十五"} );
		mappings.put("14", new String[] {"十四"} );
		mappings.put("13", new String[] {"十三"} );
		mappings.put("12", new String[] {"十二"} );
		mappings.put("11", new String[] {"十一"} );
		// "10" yields the lone 十, the reverse of the kanji 十 entry.
		mappings.put("10", new String[] {"十"} );
		// Digits 9 to 1 map to the single kanji that also serve as keys on the kanji side.
		mappings.put("9", new String[] {"九"} );
		mappings.put("8", new String[] {"八"} );
		mappings.put("7", new String[] {"七"} );
		mappings.put("6", new String[] {"六"} );
		mappings.put("5", new String[] {"五"} );
		mappings.put("4", new String[] {"四"} );
		mappings.put("3", new String[] {"三"} );
		mappings.put("2", new String[] {"二"} );
		mappings.put("1", new String[] {"一"} );
		// "0" → 零 closes the range. The digit keys therefore run one by one from 0 to 99, then at
		// round hundreds, thousands and 10000.
		mappings.put("0", new String[] {"零"} );
	}

}

/*
 * Builds a fixed in-memory table of fifteen font descriptors, keyed by the Integer values 0 to 14.
 * Each descriptor is a four-string array holding an asset file name, a display name, a style group
 * and a credits field. The constructor fills the table once. Callers reach it either through the
 * public field or through getFonts, so they share and can change the same Hashtable.
 */
package app.kana;

import java.util.Hashtable;

public class FontCatalog {

    /**
     * Raw Hashtable keyed by autoboxed Integer indices, so lookups must pass an Integer. For
     * example, get(3) finds the fourth descriptor, while a Long 3L or the String "3" finds
     * nothing.
     */
    public Hashtable fonts;

    /**
     * Constructeur par défaut
     */
    public FontCatalog() {

        fonts = new Hashtable();

        // Every descriptor keeps the same slot order, [0] file name, [1] display name, [2] group,
        // [3] credits, because readers pick fields by position.
        String[] f0 = { "z_fonts_calligraphy_gakuran_font_min.otf", "Gakuran Font", "calligraphy","credits"};
        String[] f1 ={ "z_fonts_calligraphy_kouzan_gyousho_min.otf","Kouzan Gyousho", "calligraphy","credits"};
        String[] f2 = { "z_fonts_calligraphy_nagayama_kai_min.otf","Nagayama Kai", "calligraphy","credits"};
        String[] f3 = { "z_fonts_calligraphy_zin_hena_bokuryu_min.otf","Zin Hena Bokuryu", "calligraphy","credits"};
        String[] f4 = { "z_fonts_elegant_harenosora_min.otf","Hare No Sora", "elegant","credits"};
        String[] f5 = { "z_fonts_graphic_851_tegaki_kakutto_min.otf","851 Tegaki Kakutto", "graphic","credits"};
        String[] f6 = { "z_fonts_graphic_jackey_font_min.otf","Jackey Font", "graphic","credits"};
        String[] f7 = { "z_fonts_graphic_mofuji_min.otf","Mofuji", "graphic","credits"};
        String[] f8 = {"z_fonts_graphic_senobi_gothic_min.otf","Senobi Gothic", "graphic","credits"};
        String[] f9 = { "z_fonts_graphic_zakkuri_gothic_min.otf","Zakkuri Gothic", "graphic","credits"};
        String[] f10 = { "z_fonts_handwritten_851_tegaki_zatsu_min.otf","851 Tegaki Zatsu", "handwritten","credits"};
        String[] f11 = { "z_fonts_handwritten_armed_banana_min.otf","Armed Banana", "handwritten","credits"};
        String[] f12 = { "z_fonts_handwritten_armed_lemon_min.otf","Armed Lemon", "handwritten","credits"};
        String[] f13 = { "z_fonts_handwritten_darts_font_min.otf","Darts Font", "handwritten","credits"};
        String[] f14 = { "z_fonts_handwritten_shigoto_memogaki_min.otf","Shigoto Memogaki","handwritten","credits"};

        // Each key matches the array's suffix. Hashtable enumeration does not follow insertion
        // order, so code that lists fonts in order must walk the keys 0 to 14 itself.
        fonts.put(0,f0);
        fonts.put(1,f1);
        fonts.put(2,f2);
        fonts.put(3,f3);
        fonts.put(4,f4);
        fonts.put(5,f5);
        fonts.put(6,f6);
        fonts.put(7,f7);
        fonts.put(8,f8);
        fonts.put(9,f9);
        fonts.put(10,f10);
        fonts.put(11,f11);
        fonts.put(12,f12);
        fonts.put(13,f13);
        fonts.put(14,f14);
    }

    /**
     * Returns the live table held in the field, so changes made through it are seen by every
     * holder of this catalog.
     */
    public Hashtable getFonts() {
        return fonts;
    }
}

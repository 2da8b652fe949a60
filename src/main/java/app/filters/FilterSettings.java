package app.filters;

/**
 * Grammar list filters (JLPT levels and progress levels), shared as static fields by the
 * filters dialog, which sets them, and the grammar list, which reads them. All shown at first.
 */
public abstract class FilterSettings {
    public static boolean jlpt5 = true;
    public static boolean jlpt4 = true;
    public static boolean jlpt3 = true;
    public static boolean jlpt2 = true;
    public static boolean jlpt1 = true;
    public static boolean progressLevel1 = true;
    public static boolean progressLevel2 = true;
    public static boolean progressLevel3 = true;
    public static boolean progressLevel4 = true;
}

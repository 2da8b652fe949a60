/*
 * Normalizes an int flag so that only exactly 1 counts as set; isOne tests the result of toBit.
 */
package app.ids;

public abstract class FlagUtils {

    public static boolean isOne(int flag) {
        return toBit(flag) == 1;
    }

    public static int toBit(int flag) {
        if(flag == 1) {
            return 1;
        } else {
            return 0;
        }
    }
}

/*
 * Maps a point total to one of 27 ordered ranks and returns that rank's display data. toMap tests
 * the points against consecutive half-open bands from 0 upward; the first band that matches sets
 * six values (icon, belt, order, colour, kyu and description), which are then put into a map under
 * fixed keys. Values that match no band, which can only be negative totals, keep the defaults set
 * before the tests.
 */
package ranking;

import java.util.HashMap;

/**
 * This class serves as an information holder for ranking systems.
 */
public class RankInfo {

    /**
     * Points associated with the current rank
     */
    public int points;

    /**
     * Constructor for Ranks
     *
     * @param points points associated to the rank
     */
    public RankInfo(int points) {
        // points is public and mutable; toMap reads it on every call, so changing it changes the
        // next map returned.
        this.points = points;
    }

    /**
     * Returns a HashMap with all the information about a rank in the current rank system (stored as a name-value pair)
     *
     * @return infos The HashMap with all the rank information (icon, belt, order, color, kyu and description are available)
     */
    public HashMap toMap() {
        // The map is raw and holds mixed values, Strings for the names and Integers for ordre and
        // kyu, so callers must cast what they read.
        HashMap infos = new HashMap(); //create a HashMap to store each information as a name-value pair
        // These defaults are identical to the first band, which is how a negative total that
        // matches no branch still ends up as white with ordre 1.
        String rank_icon = "rank_white";
        String belt_icon = "belt_1";
        String rank_description = "rank_description_white";
        String rank_color = "blanc";
        int rank_kyu = 0;
        int ordre = 1;
        // negative points keep the white rank
        if (points >= 0 && points < 5000) {
            // Each band is half-open, lower bound included and upper excluded: 4999 points is
            // white, 5000 is yellow 1.
            ordre = 1;
            rank_icon = "rank_white";
            belt_icon = "belt_1";
            rank_description = "rank_description_white";
            rank_color = "blanc";
            rank_kyu = 0;
        } else if (points >= 5000 && points < 10000) {
            // kyu counts steps within one colour, so it runs 1 to 3 for yellow and starts again at
            // 1 for orange, while ordre keeps rising.
            ordre = 2;
            rank_icon = "rank_yellow_1";
            belt_icon = "belt_2";
            rank_description = "rank_description_yellow_1";
            rank_color = "jaune";
            rank_kyu = 1;
        } else if (points >= 10000 && points < 15000) {
            ordre = 3;
            rank_icon = "rank_yellow_2";
            belt_icon = "belt_3";
            rank_description = "rank_description_yellow_2";
            rank_color = "jaune";
            rank_kyu = 2;
        } else if (points >= 15000 && points < 20000) {
            ordre = 4;
            rank_icon = "rank_yellow_3";
            belt_icon = "belt_4";
            rank_description = "rank_description_yellow_3";
            rank_color = "jaune";
            rank_kyu = 3;
        } else if (points >= 20000 && points < 27000) {
            // Band widths grow with rank: yellow bands span 5000 points each, orange ones 7000,
            // 8000 and 10000.
            ordre = 5;
            rank_icon = "rank_orange_1";
            belt_icon = "belt_5";
            rank_description = "rank_description_orange_1";
            rank_color = "orange";
            rank_kyu = 1;
        } else if (points >= 27000 && points < 35000) {
            ordre = 6;
            rank_icon = "rank_orange_2";
            belt_icon = "belt_6";
            rank_description = "rank_description_orange_2";
            rank_color = "orange";
            rank_kyu = 2;
        } else if (points >= 35000 && points < 45000) {
            ordre = 7;
            rank_icon = "rank_orange_3";
            belt_icon = "belt_7";
            rank_description = "rank_description_orange_3";
            rank_color = "orange";
            rank_kyu = 3;
        } else if (points >= 45000 && points < 55000) {
            // Example: 50000 points fails every earlier band and lands here, giving green 1, ordre
            // 8 and belt_8.
            ordre = 8;
            rank_icon = "rank_green_1";
            belt_icon = "belt_8";
            rank_description = "rank_description_green_1";
            rank_color = "vert";
            rank_kyu = 1;
        } else if (points >= 55000 && points < 65000) {
            ordre = 9;
            rank_icon = "rank_green_2";
            belt_icon = "belt_9";
            rank_description = "rank_description_green_2";
            rank_color = "vert";
            rank_kyu = 2;
        } else if (points >= 65000 && points < 80000) {
            ordre = 10;
            rank_icon = "rank_green_3";
            belt_icon = "belt_10";
            rank_description = "rank_description_green_3";
            rank_color = "vert";
            rank_kyu = 3;
        } else if (points >= 80000 && points < 95000) {
            ordre = 11;
            rank_icon = "rank_blue_1";
            belt_icon = "belt_11";
            rank_description = "rank_description_blue_1";
            rank_color = "bleu";
            rank_kyu = 1;
        } else if (points >= 95000 && points < 110000) {
            ordre = 12;
            rank_icon = "rank_blue_2";
            belt_icon = "belt_12";
            rank_description = "rank_description_blue_2";
            rank_color = "bleu";
            rank_kyu = 2;
        } else if (points >= 110000 && points < 130000) {
            ordre = 13;
            rank_icon = "rank_blue_3";
            belt_icon = "belt_13";
            rank_description = "rank_description_blue_3";
            rank_color = "bleu";
            rank_kyu = 3;
        } else if (points >= 130000 && points < 150000) {
            ordre = 14;
            rank_icon = "rank_brown_1";
            belt_icon = "belt_14";
            rank_description = "rank_description_brown_1";
            rank_color = "marron";
            rank_kyu = 1;
        } else if (points >= 150000 && points < 170000) {
            ordre = 15;
            rank_icon = "rank_brown_2";
            belt_icon = "belt_15";
            rank_description = "rank_description_brown_2";
            rank_color = "marron";
            rank_kyu = 2;
        } else if (points >= 170000 && points < 200000) {
            ordre = 16;
            rank_icon = "rank_brown_3";
            belt_icon = "belt_16";
            rank_description = "rank_description_brown_3";
            rank_color = "marron";
            rank_kyu = 3;
        } else if (points >= 200000 && points < 250000) {
            // Black has ten steps, with kyu going from 1 to 10, instead of the three steps of the
            // other colours.
            ordre = 17;
            rank_icon = "rank_black_1";
            belt_icon = "belt_17";
            rank_description = "rank_description_black_1";
            rank_color = "noir";
            rank_kyu = 1;
        } else if (points >= 250000 && points < 300000) {
            ordre = 18;
            rank_icon = "rank_black_2";
            belt_icon = "belt_18";
            rank_description = "rank_description_black_2";
            rank_color = "noir";
            rank_kyu = 2;
        } else if (points >= 300000 && points < 350000) {
            ordre = 19;
            rank_icon = "rank_black_3";
            belt_icon = "belt_19";
            rank_description = "rank_description_black_3";
            rank_color = "noir";
            rank_kyu = 3;
        } else if (points >= 350000 && points < 400000) {
            ordre = 20;
            rank_icon = "rank_black_4";
            belt_icon = "belt_20";
            rank_description = "rank_description_black_4";
            rank_color = "noir";
            rank_kyu = 4;
        } else if (points >= 400000 && points < 450000) {
            ordre = 21;
            rank_icon = "rank_black_5";
            belt_icon = "belt_21";
            rank_description = "rank_description_black_5";
            rank_color = "noir";
            rank_kyu = 5;
        } else if (points >= 450000 && points < 520000) {
            ordre = 22;
            rank_icon = "rank_black_6";
            belt_icon = "belt_22";
            rank_description = "rank_description_black_6";
            rank_color = "noir";
            rank_kyu = 6;
        } else if (points >= 520000 && points < 600000) {
            ordre = 23;
            rank_icon = "rank_black_7";
            belt_icon = "belt_23";
            rank_description = "rank_description_black_7";
            rank_color = "noir";
            rank_kyu = 7;
        } else if (points >= 600000 && points < 700000) {
            ordre = 24;
            rank_icon = "rank_black_8";
            belt_icon = "belt_24";
            rank_description = "rank_description_black_8";
            rank_color = "noir";
            rank_kyu = 8;
        } else if (points >= 700000 && points < 800000) {
            ordre = 25;
            rank_icon = "rank_black_9";
            belt_icon = "belt_25";
            rank_description = "rank_description_black_9";
            rank_color = "noir";
            rank_kyu = 9;
        } else if (points >= 800000 && points < 1000000) {
            // The widest bounded band, 200000 points wide.
            ordre = 26;
            rank_icon = "rank_black_10";
            belt_icon = "belt_26";
            rank_description = "rank_description_black_10";
            rank_color = "noir";
            rank_kyu = 10;
        } else if (points >= 1000000) {
            // The top band has no upper bound, so every total from 1000000 up to the int maximum
            // is sensei; kyu is 0 here as in white.
            ordre = 27;
            rank_icon = "rank_sensei";
            belt_icon = "belt_27";
            rank_description = "rank_description_sensei";
            rank_color = "rouge";
            rank_kyu = 0;
        }
        // HashMap compares keys with equals, so the new String instances still match lookups made
        // with plain literals such as "icone".
        infos.put(new String("icone"), rank_icon);
        infos.put(new String("ceinture"), belt_icon);
        // ordre and kyu are autoboxed to Integer when stored.
        infos.put(new String("ordre"), ordre);
        infos.put(new String("couleur"), rank_color);
        infos.put(new String("kyu"), rank_kyu);
        infos.put(new String("description"), rank_description);
        return infos; //return the HashMap with all the information
    }
}

/*
 * Builds an Android Path from SVG path data by rewriting the string into '/'-separated commands
 * with comma-separated numbers, then replaying each command on the Path. Uppercase letters go
 * through absolute calls and lowercase letters through the relative r-calls. Numbers must be
 * separated by commas or a leading minus sign.
 */
package app.paths;

import android.graphics.Path;

import java.util.ArrayList;

public class SvgPathParser {

    public Path parse(String svg) {
        Path p = new Path();
        // Example: "M10,-5L3-4z" becomes "M10-5L3-4z", then "M10,-5L3,-4z", then
        // "/M10,-5/L3,-4/z", so both minus styles end up as comma-separated numbers.
        svg = svg.replaceAll(",-", "-").replaceAll("-", ",-").replaceAll("M", "/M").replaceAll("m", "/m").replaceAll("C", "/C").replaceAll("c", "/c").replaceAll("L", "/L").replaceAll("l", "/l").replaceAll("S", "/S").replaceAll("s", "/s").replaceAll("H", "/H").replaceAll("h", "/h").replaceAll("Z", "/Z").replaceAll("z", "/z").replaceAll("V", "/V").replaceAll("v", "/v").replaceAll("Q", "/Q").replaceAll("q", "/q").replaceAll("T", "/T").replaceAll("t", "/t").replaceAll("A", "/A").replaceAll("a", "/a");
        // Removes the leading '/' so split gives no empty first piece; an empty input throws here
        // at charAt(0).
        if (String.valueOf(svg.charAt(0)).equals("/")) {
            svg = svg.substring(1);
        }
        for (String pathCommand : svg.split("/")) {
            String op = String.valueOf(pathCommand.charAt(0));
            pathCommand = pathCommand.substring(1);
            // A negative first number leaves a comma after the letter, as in "/M,-5,3", which is
            // stripped here.
            if (pathCommand.startsWith(",")) {
                pathCommand = pathCommand.substring(1);
            }
            // Commands with no numbers, such as z, give an empty list instead of one empty string
            // that parseFloat would reject.
            String[] strNumbers = pathCommand.isEmpty() ? new String[0] : pathCommand.split(",");
            ArrayList<Float> numbers = new ArrayList<Float>();
            for (String n : strNumbers) {
                numbers.add(Float.parseFloat(n));
            }
            if (op.equals("M")) {
                p.moveTo(numbers.get(0), numbers.get(1));
            } else if (op.equals("m")) {
                p.rMoveTo(numbers.get(0), numbers.get(1));
            } else if (op.equals("C")) {
                p.cubicTo(numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(3), numbers.get(4), numbers.get(5));
                if (numbers.size() > 6) {
                    p.cubicTo(numbers.get(6), numbers.get(7), numbers.get(8), numbers.get(9), numbers.get(10), numbers.get(11));
                }
                if (numbers.size() > 12) {
                    p.cubicTo(numbers.get(12), numbers.get(13), numbers.get(14), numbers.get(15), numbers.get(16), numbers.get(17));
                }
                if (numbers.size() > 18) {
                    p.cubicTo(numbers.get(18), numbers.get(19), numbers.get(20), numbers.get(21), numbers.get(22), numbers.get(23));
                }
                if (numbers.size() > 24) {
                    p.cubicTo(numbers.get(24), numbers.get(25), numbers.get(26), numbers.get(27), numbers.get(28), numbers.get(29));
                }
            } else if (op.equals("c")) {
                p.rCubicTo(numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(3), numbers.get(4), numbers.get(5));
                if (numbers.size() > 6) {
                    p.rCubicTo(numbers.get(6), numbers.get(7), numbers.get(8), numbers.get(9), numbers.get(10), numbers.get(11));
                }
                if (numbers.size() > 12) {
                    p.rCubicTo(numbers.get(12), numbers.get(13), numbers.get(14), numbers.get(15), numbers.get(16), numbers.get(17));
                }
                if (numbers.size() > 18) {
                    p.rCubicTo(numbers.get(18), numbers.get(19), numbers.get(20), numbers.get(21), numbers.get(22), numbers.get(23));
                }
                if (numbers.size() > 24) {
                    p.rCubicTo(numbers.get(24), numbers.get(25), numbers.get(26), numbers.get(27), numbers.get(28), numbers.get(29));
                }
            } else if (op.equals("S")) {
                p.cubicTo(numbers.get(0), numbers.get(1), numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(3));
            } else if (op.equals("s")) {
                p.rCubicTo(numbers.get(0), numbers.get(1), numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(3));
            } else if (op.equals("Q")) {
                p.quadTo(numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(3));
            } else if (op.equals("q")) {
                p.rQuadTo(numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(3));
            } else if (op.equals("L")) {
                p.lineTo(numbers.get(0), numbers.get(1));
            } else if (op.equals("l")) {
                p.rLineTo(numbers.get(0), numbers.get(1));
            } else if (op.equals("Z") || op.equals("z")) {
                p.close();
            }
        }
        return p;
    }

}

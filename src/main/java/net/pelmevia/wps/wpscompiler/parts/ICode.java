/*
 * Parses the operand tags of the intermediate code. An operand names a variable, an element of an
 * array variable or a member of a structure variable, in the forms tag, tag[i], tag.member,
 * tag[i].member and tag[i].member[j]. Part 0 is the variable, part 1 the member.
 */
package net.pelmevia.wps.wpscompiler.parts;

public final class ICode {

    private ICode() {
    }

    /**
     * The variable name of the operand, without index or member: "a[2].b" gives "a".
     */
    public static String getTag(String operand) {
        return getTag(operand, 0);
    }

    /**
     * The name of the part without its index: for "a[2].b[3]" part 0 is "a" and part 1 "b". A part
     * the operand does not have gives "".
     */
    public static String getTag(String operand, int part) {
        String text = part(operand, part);
        int bracket = text.indexOf('[');
        return (bracket >= 0 ? text.substring(0, bracket) : text).trim();
    }

    /**
     * The index written after the part: for "a[2].b[3]" part 0 gives 2 and part 1 gives 3. A part
     * without index, or with an index that is no number, gives 0.
     */
    public static int getVectorIndex(String operand, int part) {
        String text = part(operand, part);
        int open = text.indexOf('[');
        int close = text.indexOf(']', open + 1);
        if (open < 0 || close < 0) {
            return 0;
        }
        try {
            return Integer.parseInt(text.substring(open + 1, close).trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Whether the operand names a member of a structure.
     */
    public static boolean isStruct(String operand) {
        return !getTag(operand, 1).isEmpty();
    }

    private static String part(String operand, int part) {
        if (operand == null) {
            return "";
        }
        String[] parts = operand.split("\\.", 2);
        return part < parts.length ? parts[part] : "";
    }
}

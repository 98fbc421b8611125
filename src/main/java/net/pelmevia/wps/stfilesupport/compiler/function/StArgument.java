/*
 * One argument of a function or function block: direction, the types it takes from a variable
 * (varTypes) and as a constant (litTypes), the array lengths it accepts and, for an argument that
 * takes one of a set of values, the pairs {label, value}. The type lists are comma-separated type
 * names; a trailing "#" (INT#) is allowed.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.pelmevia.wps.stfilesupport.parser.data.DataType;

public class StArgument extends StField {

    private final boolean in;

    private final boolean out;

    private final int arrayMin;

    private final int arrayMax;

    private final List<String[]> enumerations;

    private final Set<DataType> varTypes;

    private final Set<DataType> litTypes;

    public StArgument(int pin, String name, boolean in, boolean out, int arrayMin, int arrayMax,
            List<String[]> enumerations, String varTypes, String litTypes) {
        this.pin = pin;
        this.name = name;
        this.in = in;
        this.out = out;
        this.arrayMin = arrayMin;
        this.arrayMax = arrayMax;
        this.enumerations = enumerations;
        this.varTypes = parse(varTypes);
        this.litTypes = parse(litTypes);
        Set<DataType> all = EnumSet.noneOf(DataType.class);
        all.addAll(this.varTypes);
        all.addAll(this.litTypes);
        this.types = Collections.unmodifiableSet(all);
    }

    private static Set<DataType> parse(String list) {
        Set<DataType> set = EnumSet.noneOf(DataType.class);
        if (list != null) {
            for (String name : list.split(",")) {
                String type = name.trim().replace("#", "");
                if (!type.isEmpty()) {
                    set.add(DataType.valueOf(type));
                }
            }
        }
        return Collections.unmodifiableSet(set);
    }

    public boolean isIn() {
        return in;
    }

    public boolean isOut() {
        return out;
    }

    public int getArrayMin() {
        return arrayMin;
    }

    public int getArrayMax() {
        return arrayMax;
    }

    /**
     * @return the pairs {label, value}, null when the argument takes any value
     */
    public List<String[]> getEnumetations() {
        return enumerations;
    }

    public Set<DataType> getVarTypes() {
        return varTypes;
    }

    public Set<DataType> getLitTypes() {
        return litTypes;
    }

    public boolean hasVarType(DataType type) {
        return varTypes.contains(type);
    }
}

/*
 * Filters and formats a list of VARIABLE objects by tag, data type or the character after the
 * first in the at value. Each filter builds a new Search over the matching subset and passes along
 * the same LadderIecStructProvider, so calls can be chained, for example
 * byDatatype(...).toStringArray(...). Struct and instance variables are expanded through that
 * provider, which maps a data type name to an IecStruct whose member names come from
 * VariableUtils.getIECArgList. A null list is treated as empty.
 */
package net.pelmevia.wps.xmltagsandvariablesapi;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;

public class Search {
    /**
     * Not final because getVariables replaces a null list with an empty one on first access.
     */
    private List<VARIABLE> variables;
    private final LadderIecStructProvider iecStructProvider;

    public Search(List<VARIABLE> variables, LadderIecStructProvider iecStructProvider) {
        this.variables = variables;
        this.iecStructProvider = iecStructProvider;
    }

    private List<VARIABLE> getVariables() {
        if (variables == null) {
            variables = new ArrayList<>();
        }
        return variables;
    }

    public  VARIABLE byName(String name) {
        return byName(name, getVariables());
    }

    /**
     * Reduces an element or member reference to its base tag so it can be matched against VARIABLE
     * tags; a null name gives null.
     */
    public static String normalizeName(String name) {
        String strName = name;
        if (strName == null) {
            return null;
        }
//        if struct or array (index), get only the Tag
        if (name.matches("[^\\.]+\\[.*\\]")) {
            // Only a numeric index is stripped: "a[3]" becomes "a", while "a[i]" matches the outer
            // pattern but not this one and is returned unchanged.
            if (name.matches("[^\\.]+\\[[0-9]+\\]")) {
                int n1 = name.indexOf('[');
                strName = name.substring(0, n1);
            }
        } else if (name.matches("[^\\.]+\\.[^\\.]+")) {
            // Exactly one dot and no others: "s.m" becomes "s", while "a.b.c" matches neither
            // pattern and is kept whole.
            int n1 = name.indexOf('.');
            strName = name.substring(0, n1);
        }
        return strName;
    }

    /**
     * Compares the normalized name with each tag, ignoring case, and returns the first match in
     * list order. Returns null when nothing matches or the name is null.
     */
    public static VARIABLE byName(String name, List<VARIABLE> variables) {
        String strName = normalizeName(name);
        if (strName != null) {
            for (VARIABLE v : variables) {
                if (strName.equalsIgnoreCase(v.getTag())) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Keeps variables whose data type is one of datatypes. When deep is set, a struct or instance
     * variable is also kept if any member of its IecStruct has one of those types. The result
     * keeps the input order.
     */
    public Search byDatatype(boolean deep, String... datatypes) {
        List<VARIABLE> list = new ArrayList<>();
        for (VARIABLE v : getVariables()) {
            for (String datatype : datatypes) {
                if (datatype.equals(v.getDatatype())) {
                    list.add(v);
                } else if (deep && ((v.isSetVarStruct() && v.isVarStruct()) || (v.isSetVarInstance() && v.isVarInstance()))) {
                    // A null IecStruct, as for a type the provider does not know, means the
                    // variable cannot match through its members.
                    IecStruct st = iecStructProvider.getInstanceIecStruct(v.getDatatype());
                    if (st != null) {
                        List<String> argList = VariableUtils.getIECArgList(st);
                        for (String argumentName : argList) {
                            // Once one member has matched, the remaining members are skipped, so
                            // the variable is added only once through its members.
                            if (!list.contains(v)) {
                                String memberDatatype = st.getMemberDataType(argumentName);
                                if (memberDatatype.equals(datatype)) {
                                    list.add(v);
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Search(list, iecStructProvider);
    }

    /**
     * Keeps variables that have an at value longer than two characters whose second character
     * equals one of the prefixes. For example, "%QW1" has 'Q' at charAt(1). Values of two
     * characters or fewer never match.
     */
    public Search byDirecttypePrefix(Character ... prefix) {
        List<VARIABLE> list = new ArrayList<>();
        for (VARIABLE var : getVariables()) {
            for (char c : prefix) {
                if (var.isSetAt() && var.getAt().length() > 2 && var.getAt().charAt(1) == c) {
                    list.add(var);
                }
            }
        }
        return new Search(list, iecStructProvider);
    }

    /**
     * An empty datatypes array means instance members are listed without filtering by type.
     */
    public String[] toStringArray(boolean deep, boolean description) {
        return toStringArray(deep, description, new String[0]);
    }

    /**
     * Builds display strings for global and local variables in list order. With deep set,
     * instances expand to "tag.member" entries and non-STRING arrays to one entry per index.
     * Otherwise each variable gives its tag, followed by " - " and its text when description is
     * set and the text is not empty.
     */
    public String[] toStringArray(boolean deep, boolean description, String[] datatypes) {
        List<String> list = new ArrayList<>();
        for (VARIABLE variable : getVariables()) {
            // Enum.valueOf throws IllegalArgumentException if the stored group name has no
            // EnumGroup constant.
            EnumGroup group = EnumGroup.valueOf(variable.getGroup());
            if (!group.isGlobal() && !group.isLocal() || variable.getTag().startsWith("$")) {
                continue;
            }
            if (deep) {
                // The size is stored as text; a set size that is not an integer makes parseInt
                // throw NumberFormatException.
                int variableSize = variable.isSetSize() ? Integer.parseInt(variable.getSize()) : 0;
                if (variable.isSetVarInstance() && variable.isVarInstance()) {
                    // If no IecStruct is found, the instance adds no entry at all, not even its
                    // own tag.
                    IecStruct st = iecStructProvider.getInstanceIecStruct(variable.getDatatype());
                    if (st != null) {
                        List<String> argList = VariableUtils.getIECArgList(st);
                        for (String argumentName : argList) {
                            if (datatypes.length > 0) {
                                for (String s : datatypes) {
                                    if (st.getMemberDataType(argumentName).equals(s)) {
                                        String name = argumentName;
                                        // A "$" in a member name is shown as an index: "arr$2"
                                        // becomes "arr[2]", giving "tag.arr[2]".
                                        if (argumentName.contains("$")) {
                                            int dolarIndex = argumentName.indexOf('$');
                                            name = argumentName.substring(0, dolarIndex) + "[" + argumentName.substring(dolarIndex + 1) + "]";
                                        }
                                        list.add(variable.getTag() + "." + name);
                                    }
                                }

                            } else {
                                if (argumentName.contains("$")) {
                                    int dolarIndex = argumentName.indexOf('$');
                                    argumentName = argumentName.substring(0, dolarIndex) + "[" + argumentName.substring(dolarIndex + 1) + "]";
                                }
                                list.add(variable.getTag() + "." + argumentName);
                            }

                        }
                    }
                } else if (variableSize > 0 && !Iec61131Constants.DATATYPES.STRING.name().equals(variable.getDatatype())) {
                    // A size of "3" gives "tag[0]", "tag[1]" and "tag[2]". The data type is
                    // compared by name only for a positive size, and sized STRING variables fall
                    // through to the single-tag case.
                    for (int i = 0; i < variableSize; i++) {
                        list.add(variable.getTag() + "[" + i + "]");
                    }
                } else {
                    if (variable.getVariableText().getText().length() > 0 && description) {
                        list.add(variable.getTag() + " - " + variable.getVariableText().getText());
                    } else {
                        list.add(variable.getTag());
                    }
                }
            } else {
                // Without deep, instances and arrays are not expanded and are listed like any
                // other variable.
                if (variable.getVariableText().getText().length() > 0 && description) {
                    list.add(variable.getTag() + " - " + variable.getVariableText().getText());
                } else {
                    list.add(variable.getTag());
                }
            }
        }

        return list.toArray(String[]::new);
    }
}

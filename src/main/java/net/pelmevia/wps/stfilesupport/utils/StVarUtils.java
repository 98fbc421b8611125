/*
 * Converts between the variables of the project (VARIABLE, as the variable files and the
 * Variables window keep them) and the variables of the ST compiler (Variable), and gathers the
 * global variables an ST file sees.
 */
package net.pelmevia.wps.stfilesupport.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.stapi.StException;
import net.pelmevia.wps.stfilesupport.compiler.Variable;
import net.pelmevia.wps.stfilesupport.compiler.function.FuncUtils;
import net.pelmevia.wps.stfilesupport.compiler.function.StFunction;
import net.pelmevia.wps.stfilesupport.compiler.function.StFunctionBlock;
import net.pelmevia.wps.stfilesupport.compiler.function.StStruct;
import net.pelmevia.wps.stfilesupport.compiler.function.StructUtils;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;
import net.pelmevia.wps.stfilesupport.parser.jcc.Node;
import net.pelmevia.wps.stfilesupport.parser.var.VariableDeclVisitor;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.VariableListProvider;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.openide.filesystems.FileObject;

public final class StVarUtils {

    private StVarUtils() {
    }

    /**
     * The global variables of the resource's variable file, then those of its ST global-variable
     * file, then the device's initial variables; a missing source adds nothing.
     */
    public static List<VARIABLE> getAllGlobalVariables(GlobalVariables globalVariables, VariableListProvider stGlobalVariables, List<VARIABLE> initialVariables) {
        List<VARIABLE> all = new ArrayList<>();
        if (globalVariables != null) {
            all.addAll(globalVariables.getVARIABLE());
        }
        if (stGlobalVariables != null) {
            all.addAll(stGlobalVariables.getVARIABLE());
        }
        all.addAll(initialVariables);
        return all;
    }

    /**
     * The struct or function block of a composite data type as the file sees it, null when the
     * type is elementary or unknown.
     */
    public static StStruct findStruct(String datatype, FileObject fileObject) {
        if (datatype == null || Resource.fileOwnerQuery(fileObject) == null) {
            return null;
        }
        String key = datatype.toUpperCase();
        for (StFunction function : FuncUtils.getFunctionBlock(fileObject).values()) {
            if (function instanceof StStruct && (function.getKey().equals(key) || function.getId().equalsIgnoreCase(datatype))) {
                return (StStruct) function;
            }
        }
        for (StStruct struct : StructUtils.getAll(fileObject).values()) {
            if (struct.getKey().equals(key) || struct.getId().equalsIgnoreCase(datatype)) {
                return struct;
            }
        }
        return null;
    }

    public static Variable toVariable(VARIABLE var, FileObject fileObject) {
        DataType type = null;
        StStruct struct = null;
        String datatype = var.getDatatype();
        try {
            type = DataType.valueOf(datatype);
        } catch (IllegalArgumentException | NullPointerException ex) {
            struct = findStruct(datatype, fileObject);
        }
        int length = 0;
        if (var.isSetSize() && var.getSize().matches("\\d+")) {
            length = Integer.parseInt(var.getSize());
        }
        EnumGroup group = EnumGroup.GLOBAL;
        try {
            group = EnumGroup.valueOf(var.getGroup());
        } catch (IllegalArgumentException | NullPointerException ex) {
            // a variable without a known group counts as a plain global
        }
        Variable.Modifier modifier = group == EnumGroup.CONSTANT ? Variable.Modifier.CONSTANT
                : group == EnumGroup.GLOBAL_RETAIN || group == EnumGroup.LOCAL_RETAIN ? Variable.Modifier.RETAIN : Variable.Modifier.NONE;
        return new Variable(var.getTag(), type, struct, length, 0, modifier, group, var.getInitialvalue(), var.getAt());
    }

    public static VARIABLE fromVariable(Variable var) {
        VARIABLE v = new VARIABLE();
        v.setTag(var.name);
        if (var.struct != null) {
            v.setDatatype(var.struct.getId());
            v.setVarInstance(var.struct instanceof StFunctionBlock);
            v.setVarStruct(!(var.struct instanceof StFunctionBlock));
        } else {
            v.setDatatype(var.type.name());
        }
        v.setSize(var.length > 0 ? Integer.toString(var.length) : "");
        v.setInitialvalue(var.initialValue == null ? "" : var.initialValue);
        v.setGroup(var.group.name());
        v.setAt(var.at == null ? "" : var.at);
        v.setAddress("");
        v.setBit("");
        return v;
    }

    /**
     * @throws StException when the declarations have errors
     */
    public static Map<String, Variable> getStVariables(Node root, FileObject fileObject) throws StException {
        VariableDeclVisitor visitor = StParserUtils.runVariableDeclVisitor(root, fileObject);
        if (!visitor.getErrors().isEmpty()) {
            throw new StException(visitor.getErrors());
        }
        return visitor.getVariables();
    }
}

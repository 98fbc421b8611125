/*
 * Reads the declaration sections of an ST file into Variables keyed by upper-case name, in
 * declaration order: the group from the section (a program has VAR, a user function block also
 * VAR_INPUT, VAR_OUTPUT and VAR_IN_OUT, a global-variable file VAR_GLOBAL), the type (elementary,
 * a function block of the device or a user function block, or a structure of the project), the
 * array or STRING length, the initial value (constant expressions, checked against the type) and
 * the declaration line. Reports sections the file may not have, names declared twice, unknown
 * types and initial values that do not fit. Statements are not visited.
 */
package net.pelmevia.wps.stfilesupport.parser.var;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.Document;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stapi.StError;
import net.pelmevia.wps.stfilesupport.compiler.Variable;
import net.pelmevia.wps.stfilesupport.compiler.function.StStruct;
import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeArrayInit;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeAssignStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeExpression;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeFuncCallStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeIdentifier;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeIterationStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeReturnStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeSelectionStmt;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeTypeSpec;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeVarDecl;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeVarDecls;
import net.pelmevia.wps.stfilesupport.parser.jcc.SimpleNode;
import net.pelmevia.wps.stfilesupport.parser.jcc.StParserConstants;
import net.pelmevia.wps.stfilesupport.parser.util.ExprUtils;
import net.pelmevia.wps.stfilesupport.parser.util.SemanticVisitor;
import net.pelmevia.wps.stfilesupport.utils.StUtils;
import net.pelmevia.wps.stfilesupport.utils.StVarUtils;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmleqmtapi.DeviceWrapper;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;

import org.openide.filesystems.FileObject;

/**
 * Only visit(NodeVarDecls) and the five statement overloads are overridden; every other node type
 * keeps SemanticVisitor's descent, which is how the walk reaches the sections from the root.
 */
public class VariableDeclVisitor extends SemanticVisitor implements StParserConstants {

    /**
     * The length of a STRING declared without one.
     */
    public static final int DEFAULT_STRING_LENGTH = 80;

    /**
     * May be null (see the Document constructor): group then treats the file as a program, and the
     * same value is passed to createError and findStruct.
     */
    private final FileObject fileObject;

    /**
     * The insertion order of the LinkedHashMap is the declaration order across all sections. A
     * name is put only if it is not present yet, so the first declaration of a name stays.
     */
    private final Map<String, Variable> variables = new LinkedHashMap<>();

    public VariableDeclVisitor(FileObject fileObject) {
        this.fileObject = fileObject;
    }

    /**
     * For the text of an editor document (completion).
     */
    public VariableDeclVisitor(Document document, Resource resource, DeviceWrapper deviceWrapper) {
        // StUtils.getFileObject gives null for a document with no DataObject, and such text is
        // then checked as a program.
        this(StUtils.getFileObject(document));
    }

    /**
     * Returns the live map. It is filled only while a tree is accepted, so it must be read after
     * root.jjtAccept(this, …).
     */
    public Map<String, Variable> getVariables() {
        return variables;
    }

    @Override
    public Object visit(NodeVarDecls node, Object data) {
        // A section the file may not have is reported once, and none of its declarations are
        // recorded.
        EnumGroup group = group(node);
        if (group == null) {
            // The first token's image upper-cased, for example "Section VAR_INPUT is not allowed
            // in this file." for a .stp file.
            String msg = String.format("Section %s is not allowed in this file.", node.jjtGetFirstToken().image.toUpperCase());
            addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, node.jjtGetFirstToken()));
            return null;
        }
        // CONSTANT is tested first, so a section with both flags counts as CONSTANT, matching the
        // order used in group.
        Variable.Modifier modifier = node.isCONSTANT() ? Variable.Modifier.CONSTANT
                : node.isRETAIN() ? Variable.Modifier.RETAIN : Variable.Modifier.NONE;
        // Each child is cast to NodeVarDecl, so the section's children must all be declarations.
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            declare((NodeVarDecl) node.jjtGetChild(i), group, modifier);
        }
        // Returns without visitChildren so that the declarations are not visited again by the base
        // class's descent.
        return null;
    }

    /**
     * The group of the section in this kind of file, null when the file may not have it.
     */
    private EnumGroup group(NodeVarDecls node) {
        // The extension gets a dot and is lower-cased before comparing, so a file Main.STF gives
        // ".stf" and counts as a user function block.
        String ext = fileObject == null ? StEnum.STP.getExtension() : "." + fileObject.getExt().toLowerCase();
        boolean global = ext.equals(StEnum.STV.getExtension());
        boolean userFb = ext.equals(StEnum.STF.getExtension());
        // VAR_GLOBAL is allowed only in a global-variable file and VAR in any other kind; the
        // three parameter sections are allowed only in a user function block.
        switch (node.getSECTION()) {
            case VAR_GLOBAL:
                return !global ? null : node.isCONSTANT() ? EnumGroup.CONSTANT : node.isRETAIN() ? EnumGroup.GLOBAL_RETAIN : EnumGroup.GLOBAL;
            case VAR:
                return global ? null : node.isCONSTANT() ? EnumGroup.CONSTANT : node.isRETAIN() ? EnumGroup.LOCAL_RETAIN : EnumGroup.LOCAL;
            case VAR_INPUT:
                return userFb ? EnumGroup.VAR_IN : null;
            case VAR_OUTPUT:
                return userFb ? EnumGroup.VAR_OUT : null;
            case VAR_IN_OUT:
                return userFb ? EnumGroup.VAR_IN_OUT : null;
            default:
                return null;
        }
    }

    /**
     * The type, length and initial value are resolved before any name is added; an error in any of
     * them returns early, so no name of that declaration is recorded.
     */
    private void declare(NodeVarDecl decl, EnumGroup group, Variable.Modifier modifier) {
        NodeTypeSpec spec = decl.getNodeTypeSpec();
        DataType type = null;
        StStruct struct = null;
        try {
            // valueOf throws IllegalArgumentException for any name that is not an elementary
            // DataType; the catch then treats the name as a composite type.
            type = DataType.valueOf(spec.getTYPE());
        } catch (IllegalArgumentException ex) {
            // findStruct also returns null when the file has no owning project, so outside a
            // project every type that is not elementary is reported as unknown.
            struct = StVarUtils.findStruct(spec.getTYPE(), fileObject);
            if (struct == null) {
                String msg = String.format("Unknown type '%s'.", spec.jjtGetFirstToken().image);
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, spec));
                return;
            }
        }
        int length = 0;
        if (spec.isARRAY()) {
            // Only 0..n is accepted: ARRAY[0..9] gives length 10, while ARRAY[1..10] is rejected.
            if (spec.getARRAY_LOW() != 0 || spec.getARRAY_HIGH() < 0) {
                addError(StUtils.createError(StError.Type.SEMANTIC, "Array bounds must be 0..n.", fileObject, spec));
                return;
            }
            if (type == DataType.STRING || struct != null) {
                addError(StUtils.createError(StError.Type.SEMANTIC, "Arrays of this type are not supported.", fileObject, spec));
                return;
            }
            length = spec.getARRAY_HIGH() + 1;
        } else if (type == DataType.STRING) {
            // The length is 80 when none is given. Elementary types that are neither arrays nor
            // STRING keep length 0.
            length = spec.getSTRING_LENGTH() == null ? DEFAULT_STRING_LENGTH : spec.getSTRING_LENGTH();
        }
        // Passes 0 for a STRING so that initialValue does not take the string length for an array
        // length; 0 there means a scalar.
        String initialValue = initialValue(decl.getInitializer(), type, struct, spec.isARRAY() ? length : 0);
        // Null together with an initializer means initialValue has already reported the error, so
        // the declaration is dropped without a second message.
        if (initialValue == null && decl.getInitializer() != null) {
            return;
        }
        if (initialValue == null && modifier == Variable.Modifier.CONSTANT) {
            addError(StUtils.createError(StError.Type.SEMANTIC, "A constant needs an initial value.", fileObject, decl));
            return;
        }
        for (NodeIdentifier identifier : decl.getNodeIdentifiers()) {
            // The check covers names from every section read so far; a duplicate is reported on
            // the later identifier, and the loop goes on with the remaining names.
            if (variables.containsKey(identifier.getNAME())) {
                String msg = String.format("Variable '%s' is already declared.", identifier.jjtGetFirstToken().image);
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, identifier));
                continue;
            }
            // The Variable keeps the name as written in the first token, while the map key is
            // getNAME(); every identifier of one declaration shares the same type, length,
            // modifier and initial value.
            variables.put(identifier.getNAME(), new Variable(identifier.jjtGetFirstToken().image, type, struct, length,
                    identifier.jjtGetFirstToken().beginLine, modifier, group, initialValue, decl.getAT()));
        }
    }

    /**
     * The initial value as IEC text (array elements separated by commas), null when there is none
     * or it has an error, which is then reported.
     */
    private String initialValue(SimpleNode initializer, DataType type, StStruct struct, int arrayLength) {
        if (initializer == null) {
            return null;
        }
        // A struct or function block instance never gets an initial value; this is reported before
        // the initializer's form is looked at.
        if (struct != null) {
            addError(StUtils.createError(StError.Type.SEMANTIC, "An instance cannot have an initial value.", fileObject, initializer));
            return null;
        }
        List<NodeExpression> values = new ArrayList<>();
        if (initializer instanceof NodeArrayInit) {
            if (arrayLength == 0) {
                addError(StUtils.createError(StError.Type.SEMANTIC, "Only an array takes a list of values.", fileObject, initializer));
                return null;
            }
            for (int i = 0; i < initializer.jjtGetNumChildren(); i++) {
                values.add((NodeExpression) initializer.jjtGetChild(i));
            }
            // Fewer values than elements are accepted: ARRAY[0..2] with two values gives "1,2",
            // while four values are rejected.
            if (values.size() > arrayLength) {
                addError(StUtils.createError(StError.Type.SEMANTIC, "More values than array elements.", fileObject, initializer));
                return null;
            }
        } else {
            // A single expression is taken as one value even for an array, so it gives one element
            // text.
            values.add((NodeExpression) initializer);
        }
        List<String> texts = new ArrayList<>();
        for (NodeExpression value : values) {
            // canCalc is tested before calc, so calc is only called on an expression that
            // ExprUtils accepts as constant.
            if (!ExprUtils.canCalc(value)) {
                addError(StUtils.createError(StError.Type.SEMANTIC, "The initial value must be a constant.", fileObject, value));
                return null;
            }
            Data data = value.calc();
            try {
                // Here type is not null, because a struct returned earlier and otherwise valueOf
                // succeeded; convertTo throws UnsupportedOperationException when the value does
                // not fit the type.
                texts.add(data.convertTo(type).toString());
            } catch (UnsupportedOperationException ex) {
                String msg = String.format("Initial value %s does not fit type %s.", data, type);
                addError(StUtils.createError(StError.Type.SEMANTIC, msg, fileObject, value));
                return null;
            }
        }
        // Joined with no spaces, for example values 1, 2 and 3 give "1,2,3". The first bad value
        // stops the loop, so an initializer reports at most one error.
        return String.join(",", texts);
    }

    @Override
    public Object visit(NodeAssignStmt node, Object data) {
        // Statements are skipped without visiting their children, so expressions in statements are
        // never checked here.
        return null;
    }

    @Override
    public Object visit(NodeFuncCallStmt node, Object data) {
        return null;
    }

    @Override
    public Object visit(NodeSelectionStmt node, Object data) {
        return null;
    }

    @Override
    public Object visit(NodeIterationStmt node, Object data) {
        return null;
    }

    @Override
    public Object visit(NodeReturnStmt node, Object data) {
        // Like the other four statement overrides, this returns null so that the walk does not
        // enter the statement.
        return null;
    }
}

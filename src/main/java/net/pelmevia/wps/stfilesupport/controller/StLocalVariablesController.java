/*
 * Abstract base that parses an ST file, checks its declarations and statements, and exposes the
 * declared and auxiliary variables as VARIABLE objects. initVariables picks the dialect from the
 * node's lookup, runs the declaration visitor and then the statement visitor with the declared
 * variables, and records any failure in errors instead of throwing. Subclasses read the visitors
 * and errors it leaves behind. When the file stops being modified, propertyChange clears the
 * cached lists, calls load and announces a quiet variable change.
 */
package net.pelmevia.wps.stfilesupport.controller;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stapi.StError;
import net.pelmevia.wps.stapi.StException;
import net.pelmevia.wps.stfilesupport.compiler.Variable;
import net.pelmevia.wps.stfilesupport.parser.jcc.Node;
import net.pelmevia.wps.stfilesupport.parser.jcc.ParseException;
import net.pelmevia.wps.stfilesupport.parser.stmt.StatementVisitor;
import net.pelmevia.wps.stfilesupport.parser.var.VariableDeclVisitor;
import net.pelmevia.wps.stfilesupport.utils.StParserUtils;
import net.pelmevia.wps.stfilesupport.utils.StUtils;
import net.pelmevia.wps.stfilesupport.utils.StVarUtils;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.VariableListProvider;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;

public abstract class StLocalVariablesController extends LocalVariables
        implements VariableListProvider {

    protected final DataObject dataObject;
    /**
     * Set by each parse attempt; subclasses read its declared variables after initVariables
     * returns.
     */
    protected VariableDeclVisitor variableDeclVisitor;
    protected StatementVisitor statementVisitor;
    /**
     * Empty after a successful parse, otherwise the syntax or semantic errors of the last attempt.
     */
    protected List<StError> errors;

    public StLocalVariablesController(DataObject dataObject) {
        super(Resource.fileOwnerQuery(dataObject.getPrimaryFile()),
                StUtils.getActivePoe(dataObject.getPrimaryFile()),
                dataObject.getPrimaryFile());
        this.dataObject = dataObject;
        // Registering here lets the save or revert of the file trigger propertyChange.
        dataObject.addPropertyChangeListener(this);
    }

    @Override
    public List<VARIABLE> getVARIABLE() {
        initVariables();
        return variables;
    }

    protected synchronized void initVariables() {
        // Only a non-empty list counts as cached, so a file that failed or declares nothing is
        // reparsed on every call.
        if (variables != null && !variables.isEmpty()) {
            return;
        }
        // Set first so any failure below leaves an empty list rather than null.
        variables = Collections.EMPTY_LIST;
        StEnum stEnum = dataObject.getNodeDelegate().getLookup().lookup(StEnum.class);
        FileObject fileObject = dataObject.getPrimaryFile();
        try {
            Node root = StParserUtils.parser(fileObject.asText(), stEnum, fileObject);
            variableDeclVisitor = StParserUtils.runVariableDeclVisitor(root, fileObject);
            if (!variableDeclVisitor.getErrors().isEmpty()) {
                // Stops before the statement visitor, which needs a valid set of declared
                // variables.
                throw new StException(variableDeclVisitor.getErrors());
            }
            statementVisitor = StParserUtils.runStatementVisitor(root, fileObject, variableDeclVisitor.getVariables());
            if (!statementVisitor.getErrors().isEmpty()) {
                throw new StException(statementVisitor.getErrors());
            }

            List<Variable> allVars = new ArrayList<>();
            allVars.addAll(variableDeclVisitor.getVariables().values());
            // Auxiliary variables produced while visiting statements come after the declared ones.
            allVars.addAll(statementVisitor.getAuxVars());
            variables = allVars.stream()
                    .map(var -> StVarUtils.fromVariable(var))
                    .collect(Collectors.toList());
            // Errors are cleared only here, after both visitors succeed.
            errors = Collections.EMPTY_LIST;
        } catch (IOException ex) {
            // Only logged; errors keeps whatever the previous attempt left.
            Exceptions.printStackTrace(ex);
        } catch (ParseException ex) {
            // A syntax failure becomes a single SYNTAX error at the token where parsing stopped.
            errors = Collections.singletonList(StUtils.createError(StError.Type.SYNTAX, ex.getMessage(), fileObject, ex.currentToken));
        } catch (StException ex) {
            errors = ex.getErrors();
        }
    }

    public boolean canRename() {
        // Renaming is not supported, and doRename leaves everything unchanged.
        return false;
    }

    public void doRename(String oldName, String newName) {

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().endsWith("modified")
                && (!((Boolean) evt.getNewValue()))) {
            synchronized (this) {
                // Both caches are cleared and load runs under the lock, so readers never see a
                // half-reset state.
                variables = null;
                variablesMap = null;
                load();
            }
            // Fired after the lock is released, so listeners can query the variables again without
            // contention.
            support.firePropertyChange("PropVariableQuietlyChanged", false, true);
        }
    }

}

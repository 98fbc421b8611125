/*
 * Compiles a parsed ST file into intermediate code and caches the code, its stack size and the
 * names of the variables its statements use. It builds on the parser state and errors the
 * superclass keeps: initICode runs initVariables, refuses to compile when errors exist, and feeds
 * the statement visitor's statements to IntermediateCompiler. It also maps source lines to
 * variable names, so it can report which variables appear on the lines visible in the focused
 * editor and notify visible-variable listeners while one is registered. Called blocks are found by
 * matching call instructions in the intermediate code, and all caches are cleared when the file
 * stops being modified.
 */
package net.pelmevia.wps.stfilesupport.controller;

import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JEditorPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.text.StyledDocument;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stapi.StException;
import net.pelmevia.wps.stapi.StICodeProvider;
import net.pelmevia.wps.stfilesupport.compiler.IntermediateCompiler;
import net.pelmevia.wps.wpsprojectapi.CallProvider;
import net.pelmevia.wps.wpsprojectapi.POUProvider;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.ProgramActivePathsProvider;

import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.text.NbDocument;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;

public class StICodeController extends StLocalVariablesController
        implements POUProvider,
        StICodeProvider,
        AncestorListener,
        CallProvider,
        ProgramActivePathsProvider {

    /**
     * Serves only visible-variable listeners, separate from any notification done by the
     * superclass.
     */
    private final ChangeSupport changeSupport;

    /**
     * Null means not compiled; stackSize and usedVariables are only valid once iCode is set,
     * because all three are assigned together.
     */
    private String iCode;
    private int stackSize;
    private Set<String> usedVariables;
    /**
     * Key is a source line number, value is the names declared or referenced on that line.
     */
    private Map<Integer, Set<String>> linesVars;
    /**
     * Last computed visible set; a change notification fires only when a new computation differs
     * from it.
     */
    private Set<String> visibleVariables;

    public StICodeController(DataObject dataObject) {
        super(dataObject);
        changeSupport = new ChangeSupport(this);
        EditorCookie.Observable cookie = dataObject.getLookup().lookup(EditorCookie.Observable.class);
        // Opening or closing a pane can change which pane is first, so the ancestor listener is
        // reattached.
        cookie.addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().endsWith("openedPanes")) {
                updateVisibleVariablesListener();
            }
        });
    }

    public boolean isUserFunctionBlock() {
        // True when the file name ends with the STF extension.
        return dataObject.getPrimaryFile().getNameExt().endsWith(StEnum.STF.getExtension());
    }

    public String getDataObjectName() {
        return dataObject.getPrimaryFile().getName();
    }

    public String getICode() throws StException {
        // Passing false recompiles on every call, while getStackSize and getUsedVariables reuse
        // the cached result.
        initICode(false);
        return iCode;
    }

    public int getStackSize() throws StException {
        initICode();
        return stackSize;
    }

    public Set<String> getUsedVariables() throws StException {
        initICode();
        return usedVariables;
    }

    private void initICode() throws StException {
        initICode(true);
    }

    private synchronized void initICode(boolean useCache) throws StException {
        if (useCache && iCode != null) {
            return;
        }
        // May return early with the cached variables; the errors it leaves decide whether
        // compilation proceeds.
        initVariables();
        if (!errors.isEmpty()) {
            // Compiling is skipped entirely when parsing or checking reported errors; the caller
            // gets all of them.
            throw new StException(errors);
        }
        FileObject fileObject = dataObject.getPrimaryFile();
        IntermediateCompiler compiler = new IntermediateCompiler(statementVisitor.getStmts(), fileObject);
        compiler.generateCode(false);
        iCode = compiler.getCode();
        stackSize = compiler.getStackSize();
        // The key set of the statement visitor's map, so it names only variables referenced in
        // statements.
        usedVariables = statementVisitor.getVarsLines().keySet();
    }

    private synchronized void initLinesVars() {
        if (linesVars != null) {
            return;
        }
        // Assigned before compiling, so a failure leaves an empty map and later calls return early
        // without retrying until invalidation.
        linesVars = new HashMap<>();
        try {
            initICode();
        } catch (StException e) {
            Exceptions.printStackTrace(e);
            return;
        }
        variableDeclVisitor.getVariables().values().stream().forEach((var) -> {
            if (!linesVars.containsKey(var.line)) {
                linesVars.put(var.line, new HashSet<>());
            }
            linesVars.get(var.line).add(var.name);
        });
        statementVisitor.getVarsLines().entrySet().stream().forEach(entry -> {
            String varKey = entry.getKey();
            entry.getValue().stream().forEach(line -> {
                if (!linesVars.containsKey(line)) {
                    linesVars.put(line, new HashSet<>());
                }
                linesVars.get(line).add(varKey);
            });
        });
    }

    private synchronized void updateVisibleVariables(boolean fireChange) {
        Set<String> visibles;
        JEditorPane editorPane = getEditorPane();
        initLinesVars();
        // Without errors, an open pane and focus, the visible set is empty.
        if (errors.isEmpty() && editorPane != null && editorPane.hasFocus()) {
            Rectangle rect = editorPane.getVisibleRect();
            int offsetStart = editorPane.viewToModel2D(new Point(0, rect.y));
            // The -1 keeps the bottom point inside the last visible pixel row instead of the line
            // below it.
            int offsetEnd = editorPane.viewToModel2D(new Point(0, rect.y + rect.height - 1));
            StyledDocument document = (StyledDocument) editorPane.getDocument();
            int firstLine = NbDocument.findLineNumber(document, offsetStart) + 1;
            int lastLine = NbDocument.findLineNumber(document, offsetEnd) + 1;
            // Lines with no variables map to null and are dropped before merging the name sets.
            visibles = IntStream.rangeClosed(firstLine, lastLine).mapToObj(line -> linesVars.get(line))
                    .filter(tags -> tags != null)
                    .flatMap(tags -> tags.stream())
                    .distinct()
                    .collect(Collectors.toSet());
        } else {
            visibles = Collections.EMPTY_SET;
        }
        if (!visibles.equals(visibleVariables)) {
            visibleVariables = visibles;
            // getVisibleVariables passes false, so polling refreshes the set silently while
            // ancestor events notify.
            if (fireChange) {
                changeSupport.fireChange();
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // Besides the superclass reset, drops the compiled code and line map so both rebuild from
        // the saved text; visibleVariables is recomputed on the next update.
        if (evt.getPropertyName().endsWith("modified")
                && (!((Boolean) evt.getNewValue()))) {
            synchronized (this) {
                iCode = null;
                linesVars = null;
            }
        }
    }

    private JEditorPane getEditorPane() {
        JEditorPane editorPane = null;
        EditorCookie editorCookie = dataObject.getLookup().lookup(EditorCookie.class);
        if (editorCookie != null
                && editorCookie.getOpenedPanes() != null
                && editorCookie.getOpenedPanes().length > 0) {
            // Only the first opened pane is tracked, even when several are open.
            editorPane = editorCookie.getOpenedPanes()[0];
        }
        return editorPane;
    }

    /**
     * Keeps an ancestor listener on the pane only while visible-variable listeners exist;
     * attaching it also computes and announces the current set at once.
     */
    private void updateVisibleVariablesListener() {
        JEditorPane editorPane = getEditorPane();
        boolean hasEditorPaneListener = (editorPane != null) && Arrays.asList(editorPane.getAncestorListeners()).contains(this);
        if (editorPane != null) {
            if (changeSupport.hasListeners()) {
                if (!hasEditorPaneListener) {
                    editorPane.addAncestorListener(this);
                    updateVisibleVariables(true);
                }
            } else if (hasEditorPaneListener) {
                editorPane.removeAncestorListener(this);
            }
        }
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        // When the pane leaves its hierarchy, the recomputed set usually falls back to empty and
        // listeners hear of it.
        updateVisibleVariables(true);
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
        // Moving the pane, as scrolling does, changes the visible line range.
        updateVisibleVariables(true);
    }

    public void addVisibleVariablesChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
        updateVisibleVariablesListener();
    }

    public void removeVisibleVariablesChangeListener(ChangeListener listener) {
        changeSupport.removeChangeListener(listener);
        updateVisibleVariablesListener();
    }

    public Set<String> getVisibleVariables() {
        updateVisibleVariables(false);
        return visibleVariables;
    }

    /**
     * Matches call instructions with an optional _V2 to _V9 suffix; "CAL CALL_V3(tmr1,
     * 'timer.stf')" yields instance tmr1 and filename timer.stf.
     */
    private final Pattern callPattern = Pattern.compile("CAL CALL(_V[2-9])?\\((?<instance>\\w+), '(?<filename>[^']*)'\\)");

    public Map<String, String> getCallBlocks() {
        Map<String, String> callBlocks;
        try {
            String intermediateCode = getICode();
            callBlocks = new HashMap<>();
            // Guards a null result so the matcher always gets a string.
            Matcher matcher = callPattern.matcher(intermediateCode == null ? "" : intermediateCode);
            while (matcher.find()) {
                // The first call of an instance decides its file name; later calls of the same
                // instance are ignored.
                callBlocks.putIfAbsent(matcher.group("instance"), matcher.group("filename"));
            }
        } catch (StException ex) {
            // Code that does not compile simply yields no call blocks.
            callBlocks = new HashMap<>();
        }
        return callBlocks;
    }

    public List<String> getProgramActivePaths() {
        List<String> filenames = new ArrayList<>();
        Map<String, String> callBlocks = getCallBlocks();
        // One entry per instance, so a file used by two instances appears twice.
        filenames.addAll(callBlocks.values());
        return filenames;
    }

    public List<VARIABLE> getParametersForceReloadVARIABLE(boolean filter) {
        // Always empty, whatever filter says.
        return Collections.emptyList();
    }

}

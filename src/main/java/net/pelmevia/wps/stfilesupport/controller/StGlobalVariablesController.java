/*
 * Lazily parses the primary file as an STV source and turns each declared variable into a
 * VARIABLE, caching the list until the file stops being modified. getVARIABLE builds the cache on
 * first use, propertyChange drops it and tells change listeners, and link also notifies them when
 * a log entry's tag names a known variable. The cache is shared between callers and the
 * property-change thread, so both access it under the instance lock.
 */
package net.pelmevia.wps.stfilesupport.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.event.ChangeListener;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stapi.StException;
import net.pelmevia.wps.stapi.StGlobalVariablesProvider;
import net.pelmevia.wps.stfilesupport.parser.jcc.Node;
import net.pelmevia.wps.stfilesupport.parser.jcc.ParseException;
import net.pelmevia.wps.stfilesupport.utils.StParserUtils;
import net.pelmevia.wps.stfilesupport.utils.StVarUtils;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;

public class StGlobalVariablesController implements StGlobalVariablesProvider,
                                                    OutputLinkProvider,
                                                    PropertyChangeListener {

    private final DataObject dataObject;
    private final ChangeSupport changeSupport;
    /**
     * Null means not built yet or invalidated; any parse failure leaves an empty list here, never
     * null.
     */
    private List<VARIABLE> variables;

    public StGlobalVariablesController(DataObject dataObject) {
        this.dataObject = dataObject;
        changeSupport = new ChangeSupport(this);
        // Registering here is what makes a later save or revert drop the cached list.
        dataObject.addPropertyChangeListener(this);
    }

    @Override
    public synchronized List<VARIABLE> getVARIABLE() {
        // The first call after construction or invalidation pays for a full parse of the file
        // text.
        if (variables == null) {
            initVariables();
        }
        return variables;
    }

    private void initVariables() {
        try {
            FileObject fileObject = dataObject.getPrimaryFile();
            Node root = StParserUtils.parser(fileObject.asText(), StEnum.STV, fileObject);
            if (root == null) {
                // A null parse tree counts as a file with no variables, so callers can always
                // stream the result.
                variables = Collections.EMPTY_LIST;
            } else {
                // The converted list follows the iteration order of the map's values, one VARIABLE
                // per parsed variable.
                variables = StVarUtils.getStVariables(root, fileObject)
                        .values().stream()
                        .map(var -> StVarUtils.fromVariable(var))
                        .collect(Collectors.toList());
            }
        } catch (IOException | StException | ParseException ex) {
            // The error is only logged; the empty list stays cached, so nothing retries until the
            // next modified event.
            Exceptions.printStackTrace(ex);
            variables = Collections.EMPTY_LIST;
        }
    }

    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeSupport.removeChangeListener(listener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Acts only when a property whose name ends in "modified" turns false, meaning the edits
        // are no longer pending.
        if (evt.getPropertyName().endsWith("modified")
                && (!((Boolean) evt.getNewValue()))) {
            synchronized (this) {
                variables = null;
            }
            // Fired after leaving the lock so listeners calling getVARIABLE rebuild the list
            // without contention.
            changeSupport.fireChange();
        }
    }

    /**
     * Listeners receive only a plain change event, not the matched variable, so they must query
     * again themselves.
     */
    public void link(Map<Log.Key, String> data) {
        if (data.containsKey(Log.Key.TAG)) {
            getVARIABLE().stream()
                    .filter(t -> data.get(Log.Key.TAG).equals(t.getTag()))
                    .findAny()
                    .ifPresent(v -> {
                        changeSupport.fireChange();
                    });
        }
    }

}

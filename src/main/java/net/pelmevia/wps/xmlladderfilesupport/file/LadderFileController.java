/*
 * Common base of the ladder and user function block controllers: the local variables of one
 * ladder file are the VARIABLE list of its LADDER model, read with JAXB on first use. Every change
 * of the variables, undoable or quiet, writes the model back over the file.
 */
package net.pelmevia.wps.xmlladderfilesupport.file;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlladderapi.LadderProvider;
import net.pelmevia.wps.xmlladderapi.xmlclasses.ELEMENT;
import net.pelmevia.wps.xmlladderapi.xmlclasses.LADDER;
import net.pelmevia.wps.xmlladderapi.xmlclasses.RUNG;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;

import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;

abstract class LadderFileController extends LocalVariables implements LadderProvider {

    protected final DataObject dataObject;
    /**
     * Null until getLadder first reads the file, and again null when the file cannot be read.
     */
    private LADDER ladder;

    LadderFileController(DataObject dataObject, EqmtInfo.ActivePoe activePoe) {
        super(Resource.fileOwnerQuery(dataObject.getPrimaryFile()), activePoe, dataObject.getPrimaryFile());
        this.dataObject = dataObject;
        // The controller hears its own change events and saves on each of them.
        addPropertyChangeListener(this);
    }

    /**
     * An empty file gives an empty ladder; a file that is not a LADDER document gives null.
     */
    @Override
    public synchronized LADDER getLadder() {
        if (ladder == null) {
            if (dataObject.getPrimaryFile().getSize() == 0) {
                ladder = new LADDER();
            } else {
                try (InputStream input = dataObject.getPrimaryFile().getInputStream()) {
                    ladder = (LADDER) JAXBContext.newInstance(LADDER.class).createUnmarshaller().unmarshal(input);
                } catch (IOException | JAXBException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return ladder;
    }

    /**
     * The live list of the model, so the edits of the base class change the model itself.
     */
    @Override
    public List<VARIABLE> getVARIABLE() {
        LADDER model = getLadder();
        return model == null ? Collections.emptyList() : model.getVARIABLE();
    }

    @Override
    public List<VARIABLE> getParametersForceReloadVARIABLE(boolean filter) {
        return Collections.emptyList();
    }

    @Override
    public boolean canRename() {
        return true;
    }

    /**
     * Renames the references of the rungs: an argument naming oldName, or a member or an element of
     * it ("oldName.x", "oldName[2]"), starts with newName afterwards.
     */
    @Override
    public void doRename(String oldName, String newName) {
        LADDER model = getLadder();
        if (model != null) {
            for (RUNG rung : model.getRUNG()) {
                rename(rung.getELEMENT(), oldName, newName);
            }
            save();
        }
    }

    private void rename(List<ELEMENT> elements, String oldName, String newName) {
        for (ELEMENT element : elements) {
            ListIterator<String> arguments = element.getStrArguments().listIterator();
            while (arguments.hasNext()) {
                String argument = arguments.next();
                if (argument != null && VariableUtils.getVariableArrayString(
                        VariableUtils.getVariableStructureString(argument)).equals(oldName)) {
                    arguments.set(newName + argument.substring(oldName.length()));
                }
            }
            rename(element.getELEMENT(), oldName, newName);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("PropVariableChanged".equals(evt.getPropertyName())
                || "PropVariableQuietlyChanged".equals(evt.getPropertyName())) {
            save();
        }
    }

    /**
     * Writes the model over the primary file; nothing is written while the file is unreadable.
     */
    protected synchronized void save() {
        if (ladder == null) {
            return;
        }
        try (OutputStream output = dataObject.getPrimaryFile().getOutputStream()) {
            Marshaller marshaller = JAXBContext.newInstance(LADDER.class).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(ladder, output);
        } catch (IOException | JAXBException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}

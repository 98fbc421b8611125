/*
 * Build on a resource's node: runs the resource's compiler (its CompileResourceProvider) outside
 * the event thread, with the Output window cleared and shown; the compiler writes its steps,
 * messages and result line there.
 */
package net.pelmevia.wps.wpscompiler.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsutilities.Log;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

@ActionID(category = "Build", id = "net.pelmevia.wps.wpscompiler.actions.BuildResourceAction")
@ActionRegistration(displayName = "#CTL_BuildResourceAction")
@ActionReference(path = "Resource/Actions", position = 100)
public final class BuildResourceAction implements ActionListener {

    static final RequestProcessor RP = new RequestProcessor("Build resource");

    private final CompileResourceProvider compiler;

    public BuildResourceAction(CompileResourceProvider compiler) {
        this.compiler = compiler;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RP.post(() -> {
            try {
                Log.reset();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            Log.show();
            compiler.buildAll();
        });
    }
}

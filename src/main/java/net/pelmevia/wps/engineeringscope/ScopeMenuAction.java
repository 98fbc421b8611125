/*
 * Opens a new scope window each time the menu action fires. A fresh ScopeController is built, the
 * last saved channel setup is restored into it, and the window is activated. The anonymous
 * subclass disconnects the scope and stores its enabled channels through ScopeSaveRestore when the
 * window closes or is written out.
 */
package net.pelmevia.wps.engineeringscope;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectOutput;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public class ScopeMenuAction extends SystemAction {
    
    protected ScopeController controller;
    
    @Override
    public String getName() {
        return Bundle.ScopeMenuAction_name();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        
        this.controller = new ScopeController() {
            // An anonymous class cannot be recreated by the window system, so it is never stored
            // (the Description of ScopeController is not inherited).
            @Override
            public int getPersistenceType() {
                return PERSISTENCE_NEVER;
            }

            @Override
            public void writeExternal(ObjectOutput oo) throws IOException {
                // The null check lets writeExternal save only while the field is still set, and
                // the field is cleared right after saving.
                if (controller!= null) {
                    controller.getScope().disconnectAll();
                    ScopeSaveRestore.saveConfig(this);
                    controller = null;
                }

            }

            @Override
            protected void componentClosed() {
                // The scope is disconnected before saving, so stored channels describe a stopped
                // scope.
                getScope().disconnectAll();
                ScopeSaveRestore.saveConfig(this);
                controller = null;
            }
        };

        controller.restoreScopeConfig();
        controller.requestActive();
    }
    
}

/*
 * Property-change notifications of one resource, such as "resource.main" when the main resource
 * of the project changes. It sits in the resource's lookup.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class NotifyProperties {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(String name, Object oldValue, Object newValue) {
        support.firePropertyChange(name, oldValue, newValue);
    }

}

/*
 * Holds the application templates of one installed application version and is registered so that
 * ApplicationWizardPanel1 can find it through a path lookup. Only getApplicationList carries data;
 * the panel methods return fixed values or throw UnsupportedOperationException.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpsconfigurationprojectsupport.wizard.apptemplate.AppTemplateWlp;
import net.pelmevia.wps.wpsprojectapi.wizard.AbstractAppTemplate;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;

public final class ApplicationWizardPresenter extends AbstractAppTemplate implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener{
	
        /**
         * Templates in the order ApplicationListBuilder produced them, possibly minus the first
         * entry.
         */
        private final List<ApplicationListBuilder.AppTemplate> listApps;
        private final boolean hasWlp;
        
        private AppTemplateWlp wlp;

	/**
	 * Builds an instance from an attribute map. Every String value under a key starting with
	 * "template_" becomes a template source, and a Boolean "hasWlp" sets the flag, which defaults
	 * to false. Values of other types under those keys are ignored.
	 */
	private static ApplicationWizardPresenter configure(Map inst) throws IOException {
            
            
            String key;
            Object value;
            
            Set<String> keys = inst.keySet();
            List<String> attrs = new ArrayList<>();
            Boolean hasWlp = false;
            // Template order follows the map's key iteration order.
            for (String key1 : keys) {
                if(key1.startsWith("template_")){
                    key = key1;
                    value = inst.get(key);
                    if(value != null && value instanceof String){
                        attrs.add((String) value);
                    }
                }
                else if (key1.equals("hasWlp")){
                    key = key1;
                    value = inst.get(key);
                    if(value != null && value instanceof Boolean){
                        hasWlp = (Boolean) value;
                    }
                }
            	
            }
            List<ApplicationListBuilder.AppTemplate> listApps = ApplicationListBuilder.build(attrs);
            // The first built entry is dropped unless it is the only one. Example: three built
            // entries keep the last two, while a single entry is kept.
            if(listApps.size()!= 1){
                listApps.remove(0);
            }
            return new ApplicationWizardPresenter(listApps,hasWlp);
	}
	
	/**
	 * Reachable only through configure. An AppTemplateWlp is created for every instance.
	 */
	private ApplicationWizardPresenter(List<ApplicationListBuilder.AppTemplate> listApps,Boolean hasWlp){
            this.listApps = listApps;
            this.hasWlp = hasWlp;
            this.wlp = new AppTemplateWlp();
	}
	
	/**
	 * Returns the list it holds, not a copy, so callers see the same entries.
	 */
	public List<ApplicationListBuilder.AppTemplate> getApplicationList(){
            return this.listApps;
	}

        @Override
        public HelpCtx getHelp() {
            return null;
        }

        /**
         * Always true, and getHelp returns null. The remaining panel methods throw when called.
         */
        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
        }

        @Override
        public void readSettings(WizardDescriptor data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void storeSettings(WizardDescriptor data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Component getComponent() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void addChangeListener(ChangeListener cl) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void removeChangeListener(ChangeListener cl) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        

}

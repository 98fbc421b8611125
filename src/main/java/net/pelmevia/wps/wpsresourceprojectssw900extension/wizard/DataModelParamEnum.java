/*
 * Combo box model that lists every enum entry of one parameter, in the order given, each wrapped
 * so the combo shows its index and text.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.wizard;

import javax.swing.DefaultComboBoxModel;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamEnum;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;

public class DataModelParamEnum extends DefaultComboBoxModel {
    
    public DataModelParamEnum(ParamParameter params){
        
        for(ParamEnum paramEnum : params.getParamEnum()){
            addElement(new ParamEnumString(paramEnum));
        }
  
    }
    public class ParamEnumString extends ParamEnum {

        public ParamEnumString(ParamEnum paramEnum) {
            super(paramEnum);
        }

        /**
         * The display is the index, " - ", then the variable text; for example, index 2 with text
         * "Off" shows "2 - Off".
         */
        @Override
        public String toString(){
            return index + " - " + super.getVariableText().getText();
        }
        
        
    }
    
}

/*
 * Fills a Swing combo box model with one wrapped entry per enumeration value of a parameter, in
 * the order the parameter returns them.
 */
package net.pelmevia.wps.wpsresourceprojectsrw01ethextension.wizard;

import javax.swing.DefaultComboBoxModel;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamEnum;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;

public class DataModelParamEnum extends DefaultComboBoxModel {
    public DataModelParamEnum(ParamParameter params){
        for (ParamEnum paramEnum : params.getParamEnum()) {
            addElement(new ParamEnumString(paramEnum));
        }
    }

    public class ParamEnumString extends ParamEnum{
        public ParamEnumString(ParamEnum paramEnum) {
            super(paramEnum);
        }

        @Override
        public String toString() {
            // The combo box shows this label, so index 3 with text Auto appears as "3 - Auto".
            return super.index + " - " + getVariableText().getText();
        }
    }
}

/*
 * One of the six function keys of a screen (index 0 to 5, F1 to F6) and its two functions, the
 * first (F1 to F6) and the second (F7 to F12). The types are BUTTON_TYPES names and the input
 * values BitPanel.INPUT_VALUE_OPTIONS names; a new key has no function.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component;

import net.pelmevia.wps.xmlscreeneditorapi.controller.ButtonTypes;

public class ButtonComponent {

    /** The input value of a new bit function (the first of BitPanel.INPUT_VALUE_OPTIONS). */
    public static final String DEFAULT_INPUT_VALUE = "MOMENTARY_ON";

    private final int index;
    private String typeF1 = ButtonTypes.BUTTON_TYPES.NONE.name();
    private String typeF2 = ButtonTypes.BUTTON_TYPES.NONE.name();
    private String bitInputValueF1 = DEFAULT_INPUT_VALUE;
    private String bitInputValueF2 = DEFAULT_INPUT_VALUE;
    private String bitVariableF1 = "";
    private String bitVariableF2 = "";
    private int screenNumberF1;
    private int screenNumberF2;

    public ButtonComponent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getTypeF1() {
        return typeF1;
    }

    public void setTypeF1(String typeF1) {
        this.typeF1 = typeF1;
    }

    public String getTypeF2() {
        return typeF2;
    }

    public void setTypeF2(String typeF2) {
        this.typeF2 = typeF2;
    }

    public String getBitInputValueF1() {
        return bitInputValueF1;
    }

    public void setBitInputValueF1(String bitInputValueF1) {
        this.bitInputValueF1 = bitInputValueF1;
    }

    public String getBitInputValueF2() {
        return bitInputValueF2;
    }

    public void setBitInputValueF2(String bitInputValueF2) {
        this.bitInputValueF2 = bitInputValueF2;
    }

    public String getBitVariableF1() {
        return bitVariableF1;
    }

    public void setBitVariableF1(String bitVariableF1) {
        this.bitVariableF1 = bitVariableF1;
    }

    public String getBitVariableF2() {
        return bitVariableF2;
    }

    public void setBitVariableF2(String bitVariableF2) {
        this.bitVariableF2 = bitVariableF2;
    }

    public int getScreenNumberF1() {
        return screenNumberF1;
    }

    public void setScreenNumberF1(int screenNumberF1) {
        this.screenNumberF1 = screenNumberF1;
    }

    public int getScreenNumberF2() {
        return screenNumberF2;
    }

    public void setScreenNumberF2(int screenNumberF2) {
        this.screenNumberF2 = screenNumberF2;
    }
}

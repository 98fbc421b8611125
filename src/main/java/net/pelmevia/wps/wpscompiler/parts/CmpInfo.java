/*
 * Where the code compiler is: the intermediate-code file, the rung (counted from 1) and the block
 * being translated. The three texts are the positions given in the compile messages.
 */
package net.pelmevia.wps.wpscompiler.parts;

public class CmpInfo {

    private String fileName = "";
    private String blockName = "";
    private int rung = 0;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public void nextRung() {
        rung++;
        blockName = "";
    }

    public String file() {
        return fileName;
    }

    public String rung() {
        return String.valueOf(rung);
    }

    public String block() {
        return blockName;
    }
}

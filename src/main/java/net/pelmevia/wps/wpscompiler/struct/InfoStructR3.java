/*
 * Third revision of the application identity, with the same fields as the second; the header id
 * names the product (the PLC300 id by default).
 */
package net.pelmevia.wps.wpscompiler.struct;

public class InfoStructR3 extends InfoStructR2 {

    public InfoStructR3() {
        this(INFO_ID);
    }

    public InfoStructR3(int id) {
        super(id, (short) 3);
    }
}

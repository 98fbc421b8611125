/*
 * A constant on the expression stack.
 */
package net.pelmevia.wps.stfilesupport.parser.stmt;

import net.pelmevia.wps.stfilesupport.parser.data.Data;

public class DataResult extends Result {

    public final Data data;

    public DataResult(Data data) {
        super(data.types);
        this.data = data;
    }
}

/*
 * Second revision of the application identity: the unique id of the resource (a UUID text, 40
 * bytes) follows the author, so the controller can tell applications apart.
 */
package net.pelmevia.wps.wpscompiler.struct;

import java.nio.ByteBuffer;

public class InfoStructR2 extends InfoStruct {

    protected static final int UNIQUE_ID_SIZE = 40;

    private String uniqueId = "";

    public InfoStructR2() {
        this(INFO_ID, (short) 2);
    }

    protected InfoStructR2(int id, short revision) {
        super(id, revision);
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    protected int fieldsSize() {
        return super.fieldsSize() + UNIQUE_ID_SIZE;
    }

    @Override
    protected void putFields(ByteBuffer buffer) {
        super.putFields(buffer);
        putText(buffer, uniqueId, UNIQUE_ID_SIZE);
    }

    @Override
    protected void getFields(ByteBuffer buffer) {
        super.getFields(buffer);
        uniqueId = getText(buffer, UNIQUE_ID_SIZE);
    }
}

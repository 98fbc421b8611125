/*
 * Memory map with the password of the controller's SD card (16 bytes, zero-padded UTF-8, empty
 * when the card is not protected) after the area table.
 */
package net.pelmevia.wps.wpscompiler.struct;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FilesystemStructR4 extends FilesystemStruct {

    /**
     * Width of the password field in bytes. extraSize returns it, so size() grows by 16 and
     * readObject reads 16 more bytes before the CRC.
     */
    private static final int PASSWORD_SIZE = 16;

    private String password = "";

    public FilesystemStructR4(int baseAddress) {
        super(baseAddress);
    }

    public void setPassword(String password) {
        // A null password is stored as empty, so putExtra never encodes null; an empty password is
        // written as 16 zero bytes.
        this.password = password == null ? "" : password;
    }

    public String getPassword() {
        return password;
    }

    @Override
    protected int extraSize() {
        return PASSWORD_SIZE;
    }

    @Override
    protected void putExtra(ByteBuffer buffer) {
        byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
        byte[] field = new byte[PASSWORD_SIZE];
        // Only the first 16 UTF-8 bytes are copied; the rest of the field stays zero. A password
        // of exactly 16 bytes has no closing zero.
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, PASSWORD_SIZE));
        buffer.put(field);
    }

    @Override
    protected void getExtra(ByteBuffer buffer) {
        byte[] field = new byte[PASSWORD_SIZE];
        buffer.get(field);
        int end = 0;
        // The text ends at the first zero byte, or at the end of the field when there is no zero.
        while (end < PASSWORD_SIZE && field[end] != 0) {
            end++;
        }
        password = new String(field, 0, end, StandardCharsets.UTF_8);
    }
}

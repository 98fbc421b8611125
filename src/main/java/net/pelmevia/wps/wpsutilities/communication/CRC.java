/*
 * CRC-16 as Modbus computes it (reflected polynomial 0xA001, start value 0xFFFF) over the bytes of
 * an array from an index up to an end index (exclusive). It protects device frames, firmware
 * images and the compiled files that the controller checks. A seed continues an earlier result,
 * so several arrays can be chained into one CRC. Swap exchanges the two bytes of the result, so a
 * big-endian putShort stores it low byte first, in Modbus order.
 */
package net.pelmevia.wps.wpsutilities.communication;

public final class CRC {

    private static final int POLYNOMIAL = 0xA001;
    private static final int START = 0xFFFF;

    private CRC() {
    }

    public static int calculateCRC16(byte[] buf, int from, int to) {
        return calculateCRC16(buf, from, to, false);
    }

    public static int calculateCRC16(byte[] buf, int from, int to, boolean swap) {
        return calculateCRC16(buf, from, to, swap, START);
    }

    public static int calculateCRC16(byte[] buf, int from, int to, boolean swap, int seed) {
        int crc = seed & 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= buf[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 1) != 0) ? (crc >>> 1) ^ POLYNOMIAL : crc >>> 1;
            }
        }
        return swap ? ((crc << 8) | (crc >>> 8)) & 0xFFFF : crc;
    }
}

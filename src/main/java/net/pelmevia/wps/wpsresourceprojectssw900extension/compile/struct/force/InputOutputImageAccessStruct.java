/*
 * Combines the status, command and force blocks into one image, written and read as status, then
 * command, then force. The status and command blocks take their sizes from the value counts, and
 * the force block receives all eight counts. This keeps the three blocks' layouts consistent with
 * each other.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.compile.struct.force;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;

public class InputOutputImageAccessStruct extends AbstractStruct {

    private final InputOutputStruct status;
    private final CommandStruct command;
    private final ForceStruct force;

    /**
     * Default sizes are enable 1, 1, 1, 1 and values 1, 2, 1, 2. That gives status 12 bytes,
     * command 6, and force 8 + 12, for 38 in all.
     */
    public InputOutputImageAccessStruct() {
        this(1, 1, 1, 1, 1, 2, 1, 2);
    }

    public InputOutputImageAccessStruct(int enableDiSize, int enableAiSize, int enableDoSize, int enableAoSize, int valueDiSize, int valueAiSize, int valueDoSize, int valueAoSize) {
        status = new InputOutputStruct(valueDiSize, valueAiSize, valueDoSize, valueAoSize);
        // Command carries only the output lists, sized like the status DO and AO lists.
        command = new CommandStruct(valueDoSize, valueAoSize);
        force = new ForceStruct(enableDiSize, enableAiSize, enableDoSize, enableAoSize, valueDiSize, valueAiSize, valueDoSize, valueAoSize);
    }

    public InputOutputStruct getStatus() {
        return status;
    }

    public CommandStruct getCommand() {
        return command;
    }

    public ForceStruct getForce() {
        return force;
    }

    @Override
    public int size() {
        return status.size() + command.size() + force.size();
    }

    @Override
    protected void writeObject(OutputStream s) throws IOException {
        status.writeObject(s);
        command.writeObject(s);
        force.writeObject(s);
    }

    @Override
    protected void readObject(InputStream s) throws IOException {
        status.readObject(s);
        command.readObject(s);
        force.readObject(s);
    }

    @Override
    protected short crc16() {
        return 0;
    }
}

/*
 * Assembles a full I/O image record from a status image, a command block and a force block, placed
 * back to back in that order. Writing and reading both hand off to each part in the same sequence.
 * Each part asks the shared stream for its own size() bytes, so the parts stay aligned.
 */
package net.pelmevia.wps.wpsresourceprojectldw900extension.compiler.struct.force;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.pelmevia.wps.wpscompilerapi.struct.AbstractStruct;

public class InputOutputImageAccessStruct extends AbstractStruct {

    private final InputOutputStruct status = new InputOutputStruct();
    private final CommandStruct command = new CommandStruct();
    private final ForceStruct force = new ForceStruct();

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
        // Worked example: status 28 + command 16 + force 2 × 28 = 56, giving 100 bytes in total.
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

/*
 * A connection to a device that runs a user program: run, stop, delete and the program's status.
 */
package net.pelmevia.wps.wpscommunicationsupport;

public abstract class ProgramControlConnectionImp extends DefaultConnectionImp {

    /**
     * @return whether the device took the command
     */
    public abstract boolean runProgram();

    /**
     * @return whether the device took the command
     */
    public abstract boolean stopProgram();

    /** Deletes the program from the device. */
    public abstract void deleteResource();

    /**
     * @return the status of the device's program; ERROR when the device does not answer
     */
    public abstract AbstractConnection.ProgramStatus readProgramStatus();

    /**
     * The online command that deletes the program of the connected device.
     */
    public static class DeleteResource {

        private final ProgramControlConnectionImp connection;

        public DeleteResource(ProgramControlConnectionImp connection) {
            this.connection = connection;
        }

        public void deleteResource() {
            connection.deleteResource();
        }
    }
}

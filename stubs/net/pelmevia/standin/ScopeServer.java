/*
 * Stand-in for the scope server of a device (TCP port 63000), which is not rebuilt: another
 * listener of the stand-in device process. A client sends one request, little-endian: a header
 * {short 1, short sampling period in ms, byte 0, byte n, short 0} and n pairs {int processor,
 * int index}, one per channel (a client may pad it with zeros). The server then streams frames of
 * 1028 bytes until the client goes: a header {short samples per channel, short n} and 1024 bytes
 * of 32-bit samples, channel after channel, taking one sample per sampling period.
 * The sample of the variable (processor, index) at the time t is computed from the device's
 * memory: the holding register "index" (the variable's set value, signed), plus a ripple that the
 * stand-in adds so that the curves move, 1000 * sin(2 pi t / T + processor * pi / 2), with a
 * period T of (Math.floorMod(index, 8) + 1) * 250 ms.
 */
package net.pelmevia.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ScopeServer {

    public static final int PORT = 63000;
    private static final int FRAME = 1028;
    private static final int HEADER = 4;

    private final StandInDevice device;
    private final int port;
    private ServerSocket server;

    /**
     * @param device the stand-in whose memory the samples are read from
     * @param port the port to listen on, 0 for any free one
     */
    public ScopeServer(StandInDevice device, int port) {
        this.device = device;
        this.port = port;
    }

    /** Listens and serves each client on a thread of its own; a port in use is only reported. */
    public void start() throws IOException {
        try {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (BindException ex) {
            System.out.println("stand-in: scope server not started, port " + port + " in use");
            return;
        }
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread handler = new Thread(() -> serve(client), "stand-in scope client");
                    handler.setDaemon(true);
                    handler.start();
                } catch (IOException ex) {
                    // closed by stop()
                }
            }
        }, "stand-in scope server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve(Socket client) {
        try (Socket socket = client;
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream()) {
            byte[] header = new byte[8];
            in.readFully(header);
            ByteBuffer request = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            short command = request.getShort();
            int period = Math.max(1, request.getShort());
            request.get();
            int channels = request.get() & 0xFF;
            if (command != 1 || channels < 1 || channels > 4) {
                return;
            }
            byte[] pairs = new byte[channels * 8];
            in.readFully(pairs);
            ByteBuffer variables = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            int[] processor = new int[channels];
            int[] index = new int[channels];
            for (int channel = 0; channel < channels; channel++) {
                processor[channel] = variables.getInt();
                index[channel] = variables.getInt();
            }
            System.out.println("stand-in: scope of " + channels + " variables every " + period + " ms");
            int samples = (FRAME - HEADER) / Integer.BYTES / channels;
            long start = System.currentTimeMillis();
            for (long sample = 0; !socket.isClosed(); sample += samples) {
                ByteBuffer frame = ByteBuffer.allocate(FRAME).order(ByteOrder.LITTLE_ENDIAN);
                frame.putShort((short) samples).putShort((short) channels);
                for (int channel = 0; channel < channels; channel++) {
                    for (int i = 0; i < samples; i++) {
                        frame.putInt(value(processor[channel], index[channel], (sample + i) * period));
                    }
                }
                long due = start + (sample + samples) * period;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                out.write(frame.array());
                out.flush();
            }
        } catch (IOException | InterruptedException ex) {
            // client gone
        }
    }

    /** The sample of a variable at the time t (ms from the request). */
    private int value(int processor, int index, long t) {
        int setValue = index >= 0 && index < 65536 ? device.getHoldingRegister(index) : 0;
        double periodMs = (Math.floorMod(index, 8) + 1) * 250.0;
        return setValue + (int) Math.round(1000 * Math.sin(2 * Math.PI * t / periodMs + processor * Math.PI / 2));
    }
}

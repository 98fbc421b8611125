package net.pelmevia.wps.engineeringscope;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jfree.data.xy.XYDataItem;
import org.openide.util.Exceptions;

/**
 * Bridges the scope panel and one TCP reader per device. A "start" property event opens a
 * connection and a reader thread for every device, a "stop" event closes them all, and pause or
 * resume only flips a shared flag that the readers check. Each reader decodes incoming frames into
 * two series per enabled channel: a full history series and a plotted series. While paused, the
 * plotted series is frozen and the history series keeps growing.
 */
public final class Scope implements PropertyChangeListener {

    //region Attributes
    private final ScopeController controller;
    /**
     * One shared callback instance for every device controller. A failure on any single device
     * tears down all connections.
     */
    private final ScopeEventListener scopeEventListener;
    private final List<DeviceController> deviceControllerList;
    private boolean isConnected;
    /**
     * Written on the Swing side by propertyChange and read by every device reader thread. While it
     * is true, the plotted series stop receiving points.
     */
    private volatile boolean isPaused;
    private static final byte DUMMY = 0;
    /**
     * Item count at which a series is trimmed back to its newest 20000 points.
     */
    private static final double MAXIMUM_SERIES_SIZE = 25000d;
    /**
     * Id of the device that owns the first enabled channel. Only that device's reader moves the
     * chart's horizontal position, so several devices do not fight over it.
     */
    private int mainDeviceId;

    //endregion

    //region Constructor
    public Scope(ScopeController controller) {
        this.controller = controller;
        deviceControllerList = new ArrayList<>();
        isConnected = false;
        isPaused = false;
        scopeEventListener = new ScopeEventListener() {
            @Override
            public void fail(DeviceController deviceController) {
                // disconnectAll sets forceDisconnect on every controller, which also ends the
                // reader loop of the device that reported the failure.
                deviceController.forceDisconnect = true;
                SwingUtilities.invokeLater(() -> {
                    disconnectAll();

                    JOptionPane.showMessageDialog(null,
                            Bundle.Scope_disconnection(deviceController.device.getAddress() + ":" + deviceController.device.getTcpPort()),
                            "ERROR",
                            JOptionPane.ERROR_MESSAGE);
                });
            }

            @Override
            protected void connect(DeviceController deviceController) {
                controller.getScopePanel().updateStatus(ScopePanel.ScopeStatus.MONITORING);
            }
        };
    }

    //endregion

    //region Methods
    public void init() {
        // The panel must have this listener registered before its start, stop, pause and resume
        // events can reach propertyChange.
        controller.getScopePanel().addPropertyChangeListener(this);
        controller.open();
    }

    private void connectAll() {
        try {
            //o dispositivo principal é o da primeira channel habilitada
            if (deviceControllerList.isEmpty()) {
                // Both lookups require at least one enabled channel and a device map entry for
                // that channel's device address.
                mainDeviceId = controller.getModel().getDeviceMap()
                        .get(controller.getModel().getAllEnabledChannels().get(0).getChannelDeviceAddress()).getDeviceId();

                for (Device device : controller.getModel().getDeviceMap().values()) {
                    DeviceController deviceController = new DeviceController(device);
                    // The listener must be set before connect, because the reader thread calls it
                    // as soon as the socket connects or fails.
                    deviceController.addScopeEventListener(scopeEventListener);
                    deviceController.connect();
                    deviceControllerList.add(deviceController);
                }
            } else {
                // A non-empty list means the controllers from an earlier start are still present,
                // so no new sockets are opened.
                controller.getScopePanel().updateStatus(ScopePanel.ScopeStatus.MONITORING);
            }

            //Dá tempo suficiente para conectar (eventual) todos os serviços antes de chamar autoscale
            Timer autoScaleTimer = new Timer(1000, e -> controller.updateAllChannelsAutoScale(true));
            autoScaleTimer.setRepeats(false);
            autoScaleTimer.start();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public void disconnectAll() {
        // isConnected is recomputed below: it ends true only if some socket is still open after
        // its disconnect attempt.
        isPaused = false;
        isConnected = false;
        for (DeviceController deviceController : deviceControllerList) {
            try {
                deviceController.disconnect();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }

            if (!deviceController.socket.isClosed()) {
                isConnected = true;
            }
        }

        if (isConnected) {
            controller.getScopePanel().updateStatus(ScopePanel.ScopeStatus.MONITORING);
        } else {
            controller.getScopePanel().updateStatus(ScopePanel.ScopeStatus.STOPED);
            // The list is cleared only when every socket is closed, so the next start builds fresh
            // controllers, and with them fresh threads and sockets.
            deviceControllerList.clear();
        }
    }
    //endregion

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "start":
                connectAll();
                break;
            case "stop":
                disconnectAll();
                break;
            case "pause":
            case "resume":
                // Both events derive the flag from the panel's current status rather than from the
                // event name, so the panel must update its status before firing them.
                isPaused = controller.getScopePanel().getStatus() == ScopePanel.ScopeStatus.PAUSED;
                break;
        }
    }

    //region InnerClass CallBack
    private abstract class ScopeEventListener {
        /**
         * Called from a device reader thread, not from the Swing thread.
         */
        protected abstract void fail(DeviceController deviceController);

        protected abstract void connect(DeviceController deviceController);
    }
    //endregion

    private final class DeviceController {
        //region Attributes
        private final Thread thread;
        /**
         * Set once through addScopeEventListener; it must not be null when the thread starts.
         */
        private ScopeEventListener listener;
        private final Device device;
        public final Socket socket;
        private DataInputStream dis;
        private DataOutputStream dos;
        /**
         * Running horizontal position in sample units. It carries over from frame to frame and is
         * reset to zero only by creating a new controller.
         */
        private double msWave;
        /**
         * Set by disconnect so the reader loop stops on its next check.
         */
        private volatile boolean forceDisconnect;
        /**
         * Starts at 1 and is overwritten by the panel value when the request is sent. It also
         * scales the polling sleep.
         */
        private int requestedSamplingRate;
        private final List<Channel> enabledChannels;
        //endregion

        //region Constructor
        private DeviceController(Device device) throws SocketException {
            msWave = 0;
            socket = new Socket();
            listener = null;
            this.device = device;
            this.enabledChannels = this.device.getEnabledChannels();
            requestedSamplingRate = 1;
            forceDisconnect = false;

            // The thread runs connect, request and read in sequence, so the reader loop occupies
            // this thread until the socket closes or a disconnect is forced.
            Runnable runnable = () -> {
                SocketAddress address = new InetSocketAddress(device.getAddress(), device.getTcpPort());
                try {
                    socket.connect(address);

                    if (!socket.isClosed()) {
                        listener.connect(this);
                        dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                        sendRequestMessage();
                        readReceivedMessages();
                    } else {
                        listener.fail(this);
                    }
                } catch (IOException ex) {
                    listener.fail(this);
                }
            };
            // The thread is created here but only started by connect().
            thread = new Thread(runnable);
        }
        //endregion

        //region Methods

        //Envia o cabeçalho de requisição seguido de processador e índice de cada canal habilitado
        private void sendRequestMessage() throws IOException {
            // The 8 header bytes are two shorts and four filler bytes, followed by 8 bytes per
            // channel. The size counts every channel of the device, while only enabled channels
            // are written, so unused capacity stays zero in the sent array. For example, with 4
            // channels and 2 enabled, the buffer is 40 bytes and 24 of them are written.
            ByteBuffer buffer = ByteBuffer.allocate(8 + device.getChannels().size() * 2 * Integer.BYTES);
            buffer.order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1);
            requestedSamplingRate = controller.getScopePanel().getSamplingRate();
            buffer.order(ByteOrder.LITTLE_ENDIAN).putShort((short) requestedSamplingRate);
            buffer.order(ByteOrder.LITTLE_ENDIAN).put(DUMMY);
            buffer.order(ByteOrder.LITTLE_ENDIAN).put((byte) enabledChannels.size());
            buffer.order(ByteOrder.LITTLE_ENDIAN).putShort(DUMMY);

            // The channel count byte written above must equal the number of processor/index pairs
            // written here.
            enabledChannels.forEach(channel -> {
                //ao solicitar novamente o Scope, todos os dados anteriormente plotados serão deletados.
                channel.getChannelSeriesCollection().getSeries(0).clear();
                channel.getChannelSeries().clear();
                buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(channel.getChannelProcessor());
                buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(channel.getChannelIndex());
            });

            dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            dos.write(buffer.array());
            dos.flush();
        }

        private void readReceivedMessages() {
            //Controla se o servidor se [des]conectou sem enviar solicitação de desconexão.
            int waiting = 0;
            // The loop polls with available() instead of blocking reads, which lets a forced
            // disconnect end it between checks.
            while (!socket.isClosed() && !forceDisconnect) {
                byte[] buff = new byte[0];
                try {
                    int availableData = dis.available();

                    //Recebe a quantidade de pacotes disponivel
                    int receiveFrames = availableData / ScopeFrame.SIZE;

                    // Only whole 1028-byte frames are consumed. For example, with 3000 bytes
                    // available, 2 frames (2056 bytes) are read and the other 944 bytes stay in
                    // the stream for the next pass.
                    if (availableData >= ScopeFrame.SIZE) {
                        //O buffer "buff" recebe a quantidade de pacotes recebidos.
                        buff = new byte[receiveFrames * ScopeFrame.SIZE];
                        dis.read(buff, 0, buff.length);
                        waiting = 0;
                    } else {
                        // After more than 40 empty polls, the failure callback triggers
                        // disconnectAll, which sets forceDisconnect and ends this loop.
                        if (waiting > 40) {
                            listener.fail(this);
                        }
                        //Temporiza o tempo de espera de pacotes
                        Thread.sleep(32 * (long) requestedSamplingRate);
                        waiting++;
                    }

                    if (buff.length >= ScopeFrame.SIZE) {
                        ByteBuffer byteBuffer = ByteBuffer.allocate(receiveFrames * ScopeFrame.SIZE).put(buff);
                        byteBuffer.rewind();
                        for (int iFrame = 0; iFrame < receiveFrames; iFrame++) {
                            byte[] frame = new byte[ScopeFrame.SIZE];
                            byteBuffer.get(frame);
                            ScopeFrame scopeFrame = new ScopeFrame(frame);
                            // Only the first enabled channel's count is checked, on the assumption
                            // that all enabled channels grow together. Trimming runs on the Swing
                            // thread and this reader waits for it to finish.
                            if (enabledChannels.get(0).getChannelSeriesCollection().getSeries(0).getItemCount() >= MAXIMUM_SERIES_SIZE) {
                                resetPlottedChannelsSeries();
                            }
                            if (enabledChannels.get(0).getChannelSeries().getItemCount() >= MAXIMUM_SERIES_SIZE) {
                                // delete removes an inclusive index range. At 25000 items, it
                                // removes indices 0 to 4999 and keeps the newest 20000 points.
                                enabledChannels.forEach(channel -> channel.getChannelSeries().delete(0, channel.getChannelSeries().getItemCount() - 1 - 20000));
                            }
                            if (!isPaused && device.getDeviceId() == mainDeviceId) {
                                controller.getScopeChartPanel().setLastHorizontalPosition(msWave);
                            }

                            enabledChannels.forEach(channel -> {
                                try {
                                    channel.getChannelSeriesCollection().setNotify(!channel.isChannelPaused());
                                    channel.getChannelSeriesCollection().setNotify(false);
                                } catch (IndexOutOfBoundsException e) {
                                }
                            });

                            // Every channel in the frame restarts from the same position, so
                            // samples at the same index share one x value. After the last channel,
                            // msWave has moved forward by the number of samples per frame.
                            double msPacket = msWave;
                            int channelIndex = 0;
                            //loop de channel selecionada
                            for (ByteBuffer buffChannel : scopeFrame.getChannelBufferList()) {
                                // The channel buffers are matched by position to all of the
                                // device's channels, enabled or not.
                                Channel channel = device.getChannels().get(channelIndex);
                                msWave = msPacket;
                                //loop de valores dentro da channel
                                for (int iSample = 0; iSample < scopeFrame.getNumberOfSamples(); iSample++) {
                                    // A disabled channel reads nothing from its buffer but still
                                    // advances msWave.
                                    if (channel.isChannelEnable()) {
                                        Integer val = buffChannel.order(ByteOrder.LITTLE_ENDIAN).getInt();
                                        double newVal = getDoubleValue(channel.getChannelDatatype(), val);

                                        if (!isPaused) {
                                            try {
                                                // On resume, the plotted series is first rebuilt
                                                // from the full history so points received during
                                                // the pause reappear.
                                                if (channel.isChannelPaused()) {
                                                    channel.setChannelPaused(false);
                                                    updatePlottedChannel(channel);
                                                }
                                                channel.getChannelSeriesCollection().getSeries(0).addOrUpdate(new XYDataItem(msWave, newVal));
                                            } catch (Exception ex) {
                                                // Errors are printed only once the position has
                                                // reached 20000.
                                                if (msWave - 20000.0 >= 0) {
                                                    Exceptions.printStackTrace(ex);
                                                }
                                            }
                                        } else {
                                            // When pausing a plotted series that is over 20000
                                            // items, it is trimmed first so the frozen plot holds
                                            // at most the newest 20000 points.
                                            if (!channel.isChannelPaused() && enabledChannels.get(0).getChannelSeriesCollection().getSeries(0).getItemCount() > 20000) {
                                                resetPlottedChannelsSeries();
                                            }
                                            channel.setChannelPaused(true);
                                        }

                                        try {
                                            // The history series is fed whether or not the scope
                                            // is paused.
                                            channel.getChannelSeries().addOrUpdate(new XYDataItem(msWave, newVal));
                                        } catch (Exception ex) {
                                            if (msWave - 20000.0 >= 0) {
                                                Exceptions.printStackTrace(ex);
                                            }
                                        }
                                    }
                                    msWave++;
                                }

                                channelIndex++;
                            }
                        }
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    // A broken connection fails like a silent one, which ends this loop; after a
                    // forced disconnect the loop ends by itself.
                    if (!forceDisconnect) {
                        listener.fail(this);
                    }
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            // Leaves the chart at the final position reached, even if the loop ended while paused.
            if (device.getDeviceId() == mainDeviceId) {
                controller.getScopeChartPanel().setLastHorizontalPosition(msWave);
            }
            if (enabledChannels.get(0).getChannelSeriesCollection().getSeries(0).getItemCount() > 20000) {
                resetPlottedChannelsSeries();
            }
            System.out.println("");
        }

        private void resetPlottedChannelsSeries() {
            // Each plotted series is trimmed to its newest 20000 items.
            Runnable runnable = () -> {
                enabledChannels.forEach(channel -> {
                    channel.getChannelSeriesCollection().getSeries(0).delete(0, channel.getChannelSeriesCollection().getSeries(0).getItemCount() - 1 - 20000);
                });
            };

            RunnableFuture<Void> task = new FutureTask<>(runnable, null);
            // invokeLater followed by get blocks this reader thread until the Swing thread has run
            // the trim, so new points are not added while items are being deleted.
            SwingUtilities.invokeLater(task);
            try {
                task.get();
            } catch (InterruptedException | ExecutionException e) {
                Exceptions.printStackTrace(e);
            }
        }

        private void updatePlottedChannel(Channel channel) {
            // The plotted series is replaced with a copy of the history series. addOrUpdate keeps
            // a single item per x value.
            channel.getChannelSeriesCollection().getSeries(0).clear();
            channel.getChannelSeries().getItems().forEach(dataItem -> {
                channel.getChannelSeriesCollection().getSeries(0).addOrUpdate((XYDataItem) dataItem);
            });
        }
        //endregion

        //region getters & setters
        private void addScopeEventListener(ScopeEventListener listener) {
            this.listener = listener;
        }
        //endregion

        //region openClose
        private void connect() throws IOException {
            thread.start();
        }

        private void disconnect() throws IOException {
            // The flag is set before the socket closes, so the reader loop stops even if the
            // socket is already closed.
            forceDisconnect = true;
            if (!socket.isClosed()) {
                socket.close();
                dis = null;
                dos = null;
            }
        }
        //endregion

        private double getDoubleValue(ChannelProvider.Types types, Integer val) {
            // Each case keeps only the low-order bits of the raw int that its type needs. For a
            // raw value of all one bits, the results are: USINT 255, SINT -1, UINT 65535, INT -1,
            // UDINT 4294967295, DINT -1. Any type without a case gives 0.
            double newVal = 0d;
            switch (types) {
                case USINT:
                    newVal = Byte.toUnsignedInt(val.byteValue());
                    break;
                case SINT:
                    newVal = (double) val.byteValue();
                    break;
                case UINT:
                    newVal = Short.toUnsignedInt(val.shortValue());
                    break;
                case INT:
                    newVal = (double) val.shortValue();
                    break;
                case UDINT:
                    Long lngval = Integer.toUnsignedLong(val);
                    newVal = lngval.doubleValue();
                    break;
                case DINT:
                    newVal = (double) val.intValue();
                    break;
                case REAL:
                    // REAL reinterprets the 32 bits as an IEEE 754 float instead of converting
                    // them numerically.
                    newVal = (double) Float.intBitsToFloat(val);
                    break;
            }
            return newVal;
        }
    }
}

/*
 * Keeps the set of variables that are polled over the provider's link and runs the polling loop on
 * one background thread. Callers register or drop listeners through the create/remove methods,
 * which update the lookup maps and post the variable to addQueue or removeQueue. The loop in run()
 * drains those queues into its own read list. It sends queued writes and one-time operations, then
 * reads every polled variable. Where the provider allows multi-register reads, nearby Modbus
 * addresses are merged into one sequential request. The volatile run flag starts and stops the
 * loop.
 */
package net.pelmevia.wps.wpscommunicationsupport.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapMemory;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

import org.openide.util.Exceptions;

/**
 * Control the read and write CommVariables in parallel
 *
 */
public final class CommVariableManager implements ChangeListener, Runnable {

    // Queues of CommVariables to write or read once, and maps of read CommVariables
    private final Queue<CommVariable<?>> varmapWrite = new LinkedTransferQueue<>();
    /**
     * One-time reads and writes, filled by the single*EventCommVariableListener methods while
     * monitoring runs and emptied by the loop after the regular writes.
     */
    private final Queue<CommVariable<?>> singleOperationWriteQueue = new LinkedTransferQueue<>();
    private final Queue<CommVariable<?>> singleOperationReadQueue = new LinkedTransferQueue<>();
    /**
     * Polled variables keyed by their varmap, so repeated registrations for the same varmap share
     * one variable and one poll.
     */
    private final Map<VarmapMemory, CommVariable<?>> varmapMemoryRead = new HashMap<>();
    private final Map<VarmapModbus, CommVariable<?>> varmapModbusRead = new HashMap<>();
    /**
     * Per-varmap variables reused by single Modbus reads and writes; entries are never removed
     * here, and stopMonitoring does not clear them.
     */
    private final Map<VarmapModbus, CommVariable<?>> varmapModbusSingleRead = new HashMap<>();
    private final Map<VarmapModbus, CommVariable<?>> varmapModbusSingleWrite = new HashMap<>();

    private final CommunicationSupportProvider provider;
    private final ExecutorService communicationThreadExecutor;

    /**
     * Hand-off from caller threads to the loop thread; the loop alone owns readList, and these
     * queues are the only way to change it.
     */
    private final LinkedTransferQueue<CommVariable<?>> addQueue;
    private final LinkedTransferQueue<CommVariable<?>> removeQueue;

    public CommVariableManager(CommunicationSupportProvider provider) {
        this.provider = provider;
        this.communicationThreadExecutor = Executors.newSingleThreadExecutor();
        this.addQueue = new LinkedTransferQueue<>();
        this.removeQueue = new LinkedTransferQueue<>();
    }

    /**
     * Remove a ChangeListener from a CommVariable instance
     *
     * @param varmap
     * @param listener
     * @return The CommVariable instance if exists a CommVariable with same
     * VarmapModbus object, else null
     */
    final CommVariable.ModbusVariable<?> removeCommVariableListener(VarmapModbus varmap, ChangeListener listener) {
        CommVariable.ModbusVariable<?> variable = null;
        // Returns null when the varmap was never registered, and returns the variable even when
        // other listeners keep it alive.
        if (varmapModbusRead.containsKey(varmap)) {
            variable = (CommVariable.ModbusVariable<?>) varmapModbusRead.get(varmap);
            variable.removeChangeListener(listener);
            // Once the last listener is gone, the manager stops receiving its write events and the
            // loop is told to drop it from polling.
            if (!(variable.hasListeners())) {
                variable.removeWriteChangeListener(this);
                varmapModbusRead.remove(varmap);
                removeQueue.add(variable);
            }
        }
        return variable;
    }

    /**
     * Remove a ChangeListener from a CommVariable instance
     *
     * @param varmap
     * @param listener
     * @return The CommVariable instance if exists a CommVariable with same
     * VarmapMemory object, else null
     */
    final CommVariable.MemoryVariable<?> removeCommVariableListener(VarmapMemory varmap, ChangeListener listener) {
        CommVariable.MemoryVariable<?> variable = null;
        if (varmapMemoryRead.containsKey(varmap)) {
            variable = (CommVariable.MemoryVariable<?>) varmapMemoryRead.get(varmap);
            variable.removeChangeListener(listener);
            if (!(variable.hasListeners())) {
                variable.removeWriteChangeListener(this);
                varmapMemoryRead.remove(varmap);
                removeQueue.add(variable);
            }
        }
        return variable;
    }

    /**
     * Create a CommVariable instance, or reuse the existing one, and add a ChangeListener
     *
     * @param <T>
     * @param clazz
     * @param varmap
     * @param initialValue
     * @param listener
     * @return The CommVariable instance
     */
    final <T> CommVariable.ModbusVariable<T> createCommVariableListener(Class<T> clazz, VarmapModbus varmap, T initialValue, ChangeListener listener) {
        CommVariable.ModbusVariable<T> variable;
        // An existing variable is reused, so only the first caller fixes its type; the assert
        // checks this only when assertions are enabled.
        if (varmapModbusRead.containsKey(varmap)) {
            variable = (CommVariable.ModbusVariable<T>) varmapModbusRead.get(varmap);
            assert clazz.isAssignableFrom(variable.getData().getClass());
        } else {
            variable = new CommVariable.ModbusVariable<>(clazz, provider, varmap, true);
            // Registering the manager as write listener routes the variable's write events through
            // stateChanged into varmapWrite.
            variable.addWriteChangeListener(this);
            varmapModbusRead.put(varmap, variable); // Update mapping of varmapRead
            addQueue.add(variable);
        }
        variable.addChangeListener(listener);
        // Runs on every call, including reuse of an existing variable.
        variable.setInitialData(initialValue);
        return variable;
    }

    /**
     * Create a CommVariable instance, or reuse the existing one, and add a ChangeListener
     *
     * @param <T>
     * @param clazz
     * @param varmap
     * @param initialValue
     * @param listener
     * @return The CommVariable instance
     */
    final <T> CommVariable.MemoryVariable<T> createCommVariableListener(Class<T> clazz, VarmapMemory varmap, T initialValue, ChangeListener listener) {
        CommVariable.MemoryVariable<T> variable;
        if (varmapMemoryRead.containsKey(varmap)) {
            variable = (CommVariable.MemoryVariable<T>) varmapMemoryRead.get(varmap);
            assert clazz.isAssignableFrom(variable.getData().getClass());
        } else {
            variable = new CommVariable.MemoryVariable<>(clazz, provider, varmap, true);
            variable.addWriteChangeListener(this);
            varmapMemoryRead.put(varmap, variable); // Update mapping of varmapRead
            addQueue.add(variable);
        }
        variable.addChangeListener(listener);
        variable.setInitialData(initialValue);
        return variable;
    }

    /**
     * Read data once and notify the listener
     *
     * @param <T>
     * @param clazz
     * @param varmap
     * @param listener
     * @return
     */
    final <T> CommVariable.ModbusVariable<T> singleReadEventCommVariableListener(Class<T> clazz, VarmapModbus varmap, ChangeListener listener) {
        CommVariable.ModbusVariable<T> variable;
        if (varmapModbusSingleRead.containsKey(varmap)) {
            variable = (CommVariable.ModbusVariable<T>) varmapModbusSingleRead.get(varmap);
            assert clazz.isAssignableFrom(variable.getData().getClass());
        } else {
            variable = new CommVariable.ModbusVariable<>(clazz, provider, varmap, true);
            varmapModbusSingleRead.put(varmap, variable);
        }
        // The variable is reused across calls, so each call sets the flag again and adds a fresh
        // wrapper listener.
        variable.checkDataChangedOnce = true;
        // The wrapper forwards one event and then detaches itself, so each call notifies its
        // listener once.
        variable.addChangeListener(new SingleEventListener<>(variable, listener));
        // While monitoring runs, the read waits for the loop thread so it does not overlap the
        // loop's traffic; otherwise a separate thread performs it at once.
        if (isMonitoringRunning()) {
            singleOperationReadQueue.offer(variable);
        } else {
            new Thread() {
                // Not started as daemon!
                @Override
                public void run() {
                    variable.readData();
                }
            }.start();
        }
        return variable;
    }

    /**
     * Write data once and notify the listener
     *
     * @param <T>
     * @param clazz
     * @param varmap
     * @param data
     * @param listener
     * @return
     */
    final <T> CommVariable.ModbusVariable<T> singleWriteEventCommVariableListener(Class<T> clazz, VarmapModbus varmap, T data, ChangeListener listener) {
        CommVariable.ModbusVariable<T> variable;
        if (varmapModbusSingleWrite.containsKey(varmap)) {
            variable = (CommVariable.ModbusVariable<T>) varmapModbusSingleWrite.get(varmap);
            assert clazz.isAssignableFrom(variable.getData().getClass());
        } else {
            variable = new CommVariable.ModbusVariable<>(clazz, provider, varmap, true);
            varmapModbusSingleWrite.put(varmap, variable);
        }
        variable.checkDataChangedOnce = true;
        variable.addChangeListener(new SingleEventListener<>(variable, listener));
        if (isMonitoringRunning()) {
            // The data is staged before queueing, so the loop only needs to call writeBytes when
            // it reaches this variable.
            variable.sendBytes(data);
            singleOperationWriteQueue.offer(variable);
        } else {
            new Thread() {
                // Not started as daemon!
                @Override
                public void run() {
                    variable.writeData(data);
                }
            }.start();
        }
        return variable;
    }

    /**
     * Read data once and notify the listener
     *
     * @param <T>
     * @param clazz
     * @param varmap
     * @param listener
     * @return
     */
    final <T> CommVariable.MemoryVariable<T> singleReadEventCommVariableListener(Class<T> clazz, VarmapMemory varmap, ChangeListener listener) {
        // A new variable is built on every call, unlike the Modbus variant, so nothing is shared
        // between single memory reads.
        CommVariable.MemoryVariable<T> variable = new CommVariable.MemoryVariable<>(clazz, provider, varmap, false);
        variable.addChangeListener(new SingleEventListener<>(variable, listener));
        if (isMonitoringRunning()) {
            singleOperationReadQueue.offer(variable);
        } else {
            new Thread() {
                // Not started as daemon!
                @Override
                public void run() {
                    variable.readData();
                }
            }.start();
        }
        return variable;
    }

    /**
     * Write data once and notify the listener
     *
     * @param <T>
     * @param clazz
     * @param varmap
     * @param data
     * @param listener
     * @return
     */
    final <T> CommVariable.MemoryVariable<T> singleWriteEventCommVariableListener(Class<T> clazz, VarmapMemory varmap, T data, ChangeListener listener) {
        // As with the single memory read, each call gets its own variable; the payload is staged
        // with sendBytes before the loop sends it.
        CommVariable.MemoryVariable<T> variable = new CommVariable.MemoryVariable<>(clazz, provider, varmap, false);
        variable.addChangeListener(new SingleEventListener<>(variable, listener));
        if (isMonitoringRunning()) {
            variable.sendBytes(data);
            singleOperationWriteQueue.offer(variable);
        } else {
            new Thread() {
                // Not started as daemon!
                @Override
                public void run() {
                    variable.writeData(data);
                }
            }.start();
        }
        return variable;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The event source is assumed to be a CommVariable; it is queued and sent at the start of
        // the next loop pass, not in the caller's thread.
        CommVariable<?> commVariableWrite = (CommVariable<?>) e.getSource();
        varmapWrite.offer(commVariableWrite);
    }

    /**
     * Written by caller threads and read by the loop thread, hence volatile; every inner loop also
     * checks it so a stop takes effect between single operations.
     */
    private volatile boolean run = false;
    private final AtomicInteger monitoringGeneration = new AtomicInteger();

    public boolean isMonitoringRunning() {
        return run;
    }

    private boolean isCurrentLoop(int generation) {
        return run && generation == monitoringGeneration.get();
    }

    public void stopMonitoring() {
        run = false;
        try {
            // Blocks for up to the last measured loop period, in milliseconds, so a running pass
            // can finish before the maps are cleared.
            communicationThreadExecutor.awaitTermination(scancycle, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        // Clear all lists, ignore pending requests
        varmapMemoryRead.clear();
        varmapModbusRead.clear();
        varmapWrite.clear();
    }

    public void startMonitoring() {
        // The flag must be set before the task is submitted, or run() would see false and return
        // at once.
        monitoringGeneration.incrementAndGet();
        run = true;
        communicationThreadExecutor.execute(this);
    }
    /**
     * Milliseconds between the starts of two loop passes, including the 50 ms sleep; it stays 0
     * until the first pass completes.
     */
    private volatile long scancycle = 0L;

    public long scancycle() {
        // Only checked when assertions are enabled.
        assert (run);
        return scancycle;
    }

    /**
     * Set up a sequential variable covering the given variables, or return
     * the only variable if there is just one
     *
     * @param sequentialVariable
     * @param sequentialVarList
     * @param firstAddress
     * @param lastAddress
     * @return 
     */
    private CommVariable<?> prepareSequentialVariable(CommVariable.ModbusSequentialVariable<?> sequentialVariable,
            List<CommVariable<?>> sequentialVarList,
            int firstAddress, int lastAddress) {
        
        // A group of one needs no merged request, so the plain variable is returned and read on
        // its own.
        if (sequentialVarList.size() == 1) {
            return sequentialVarList.get(0);
        }
        CommVariable.ModbusVariable<?> modbusVariable = (CommVariable.ModbusVariable<?>) sequentialVarList.get(sequentialVarList.size()-1);
        // The last variable's size in 16-bit registers, rounded up: a 32-bit value gives 2, an
        // 8-bit value gives 0 and then becomes 1.
        int lastRegisterWordSize = modbusVariable.getVarmapModbus().getBitsize() / 16;
        if (modbusVariable.getVarmapModbus().getBitsize() % 16 != 0) {
            ++lastRegisterWordSize;
        }
        // The span runs from the group start to the end of the last variable; for example, a start
        // of 100, a last address of 104 and a 32-bit last value give 104 - 100 + 2 = 6 registers.
        sequentialVariable.setQuantityOfRegisters(lastAddress - firstAddress + lastRegisterWordSize);
        sequentialVariable.getCommVariableSequentialList().clear();
        // Entries are copied into the group's own list, so the caller may clear sequentialVarList
        // afterwards without emptying the group.
        sequentialVariable.getCommVariableSequentialList().addAll(sequentialVarList);
        return sequentialVariable;
    }
    
    /**
     * Group Modbus variables with nearby addresses into sequential variables,
     * so several registers are read at once
     *
     * @param readList
     * @param maxRegisters
     * @return 
     */
    private List<CommVariable<?>> getReadMultipleRegistersList(List<CommVariable<?>> readList, int maxRegisters) {
        List<CommVariable<?>> readNewList = new ArrayList<>();
        List<CommVariable<?>> sequentialVarList = new ArrayList<>();
        CommVariable.ModbusSequentialVariable<?> sequentialVariable = null;
        int firstAddress = -1;
        int lastAddress = 0;
        int i = 0;
        // Sorting puts plain Modbus variables in address order, so neighbours end up side by side;
        // any pair involving another class is ordered by getStatus instead.
        Collections.sort(readList, (cvA, cvB) -> {
            boolean modbusA = cvA.getClass().equals(CommVariable.ModbusVariable.class);
            boolean modbusB = cvB.getClass().equals(CommVariable.ModbusVariable.class);
            if (modbusA != modbusB) {
                return modbusA ? -1 : 1;
            }
            if (modbusA && modbusB) {
                
                return Integer.compare(((CommVariable.ModbusVariable<?>) cvA).getVarmapModbus().getAddress(), 
                        ((CommVariable.ModbusVariable<?>) cvB).getVarmapModbus().getAddress());
            }
            return Boolean.compare(cvA.getStatus(), cvB.getStatus());
        });
        for (CommVariable<?> cv : readList) {
            // The counter detects the last element, where the open group must be flushed because
            // no later element will close it.
            ++i;
            if (cv.getClass().equals(CommVariable.ModbusVariable.class)) {
                CommVariable.ModbusVariable<?> modbusVariable = (CommVariable.ModbusVariable<?>) cv;
                VarmapModbus varmapModbus = modbusVariable.getVarmapModbus();
                if (sequentialVariable != null) {
                    // A variable joins the open group only if it lies after the group start,
                    // ends within maxRegisters of it, and it and the group start are at least 8
                    // bits wide; otherwise the current group is flushed and this variable starts
                    // a new one.
                    if ((varmapModbus.getAddress() > firstAddress)
                            && (varmapModbus.getAddress() + (varmapModbus.getBitsize() + 15) / 16 <= (firstAddress + maxRegisters))
                            && (varmapModbus.getBitsize() >= 8)
                            && (((CommVariable.ModbusVariable<?>) sequentialVarList.get(0)).getVarmapModbus().getBitsize() >= 8)) {
                        lastAddress = varmapModbus.getAddress();
                        sequentialVarList.add(cv);
                    } else {
                        readNewList.add(prepareSequentialVariable(sequentialVariable, sequentialVarList, firstAddress, lastAddress));
                        // With a maxRegisters of 10 and a group starting at 100, a variable at 103
                        // joins, but one at 115 flushes the group and opens a new one at 115.
                        sequentialVariable = new CommVariable.ModbusSequentialVariable<>(cv.getClass(), provider, varmapModbus);
                        sequentialVarList.clear();
                        sequentialVarList.add(cv);
                        firstAddress = sequentialVariable.getStartingAddress();
                    }
                } else {
                    sequentialVariable = new CommVariable.ModbusSequentialVariable<>(cv.getClass(), provider, varmapModbus);
                    firstAddress = sequentialVariable.getStartingAddress();
                    // Assumes one register until a second member sets lastAddress to its own
                    // address.
                    lastAddress = firstAddress + 1; // Reading at least one register
                    sequentialVarList.add(cv);
                }
                if (i >= readList.size()) {
                    if (sequentialVarList.size() >= 1) {
                        readNewList.add(prepareSequentialVariable(sequentialVariable, sequentialVarList, firstAddress, lastAddress));
                    } else {
                        readNewList.add(cv);
                    }
                }
            } else {
                // Any other kind of variable breaks the address run, so the open group is closed
                // before that variable is added on its own.
                if (sequentialVariable != null) {
                    readNewList.add(prepareSequentialVariable(sequentialVariable, sequentialVarList, firstAddress, lastAddress));
                    sequentialVarList.clear();
                    firstAddress = -1;
                    sequentialVariable = null;
                }
                readNewList.add(cv);
            }
        }
        return readNewList;
    }

    @Override
    public void run() {
        long lastTime = System.currentTimeMillis();
        List<CommVariable<?>> readList = new ArrayList<>();
        List<CommVariable<?>> readMultipleRegisterList = new ArrayList<>();
        final int generation = monitoringGeneration.get();

        while (isCurrentLoop(generation)) {
            boolean updated = false;
            // Registrations are applied first, so a variable added and then removed before this
            // pass is added and then removed again here.
            while (!addQueue.isEmpty() && isCurrentLoop(generation)) {
                readList.add(addQueue.poll());
                updated = true;
            }
            while (!removeQueue.isEmpty() && isCurrentLoop(generation)) {
                readList.remove(removeQueue.poll());
                updated = true;
            }

            // Send data through communication
            while (!varmapWrite.isEmpty() && run) {
                CommVariable<?> cvw = varmapWrite.poll();
                cvw.writeBytes();
            }
            // One-time operations
            while (!singleOperationReadQueue.isEmpty() && run) {
                CommVariable<?> cvw = singleOperationReadQueue.poll();
                cvw.readData();
            }
            while (!singleOperationWriteQueue.isEmpty() && run) {
                CommVariable<?> cvw = singleOperationWriteQueue.poll();
                cvw.writeBytes();
            }
            // Read variables through communication
            if (provider.getMaxQuantityOfRegisters() > 1) {
                // Regrouping happens only when the read set changed; otherwise the groups from an
                // earlier pass are reused.
                if (updated) {
                    readMultipleRegisterList = getReadMultipleRegistersList(readList, provider.getMaxQuantityOfRegisters());
                }
                for (CommVariable<?> cv : readMultipleRegisterList) {
                    if (!run) {
                        break;
                    }
                    if (cv.getClass().equals(CommVariable.ModbusSequentialVariable.class)) {
                        CommVariable.ModbusSequentialVariable<?> modbusSequentialVariable = (CommVariable.ModbusSequentialVariable<?>) cv;
                        List<CommVariable<?>> readSequentialList = modbusSequentialVariable.getCommVariableSequentialList();
                        CommunicationSupportProvider.ReadResult result = ((CommVariable.ModbusSequentialVariable<?>) cv).readCommData();
                        // If the combined read fails, none of the member variables are updated in
                        // this pass.
                        if (result.getStatus() == CommunicationSupportProvider.Status.OK) {
                            readSequentialList.forEach(cvi -> {
                                // Byte offsets into the combined result, two bytes per register:
                                // with a start of 100, a 32-bit variable at 103 takes bytes 6 to
                                // 10.
                                int fromPosition = (((CommVariable.ModbusVariable<?>) cvi).getVarmapModbus().getAddress()
                                        - modbusSequentialVariable.getStartingAddress()) * 2;
                                int toPosition = (((CommVariable.ModbusVariable<?>) cvi).getVarmapModbus().getBitsize()
                                        / 8) + fromPosition;
                                byte[] currentData = Arrays.copyOfRange(result.getResult(), fromPosition, toPosition);
                                cvi.updateData(currentData, result.getStatus());
                            });
                        }
                    } else {
                        cv.readData();
                    }
                }
            } else {
                // With a limit of one register, every variable is read with its own request.
                for (CommVariable<?> cv : readList) {
                    if (!run) {
                        break;
                    }
                    cv.readData();
                }
            }
            long currentTime = System.currentTimeMillis();
            scancycle = (currentTime - lastTime);
            lastTime = currentTime;
            // The fixed 50 ms pause sets the minimum loop period; an interrupt is only logged and
            // the loop keeps going while run is true.
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Passes a single event to the listener and then removes itself
     *
     * @param <T>
     */
    final class SingleEventListener<T> implements ChangeListener {

        private final CommVariable<T> commVariable;
        private final ChangeListener listener;

        SingleEventListener(CommVariable<T> commVariable, ChangeListener listener) {
            this.commVariable = commVariable;
            this.listener = listener;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // Simply pass the event and remove this listener
            listener.stateChanged(e);
            // Removing itself inside its own callback is what makes the notification one-time.
            commVariable.removeChangeListener(this);
        }

    }

}

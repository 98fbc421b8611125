/*
 * Two tests connect a CFW300 resource, take its provider's MonitoringFactory, and register
 * variables whose listeners count down a latch when the polled value reaches the expected one.
 * Values reach the device through a second CommunicationSupportProvider, so each change comes from
 * outside the monitoring. Writes go the other way: sendBytes stages a value, and the polling loop
 * writes it to the holding register. The last test uses ModbusVariable and MemoryVariable directly
 * on a PLC300, with no monitoring, to check word order, sign and single-bit writes.
 */
package net.pelmevia.wps.wpscommunicationsupport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.pelmevia.standin.StandInDevice;
import net.pelmevia.wps.wpscommunicationsupport.utils.CommVariable;
import net.pelmevia.wps.wpscommunicationsupport.utils.MonitoringFactory;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapMemory;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Variables polled while a CFW300 resource is connected, through its provider's monitoring, and
 * the conversions of Modbus and memory variables, against the stand-in device.
 */
public class MonitoringTest {

    @Rule
    public final StandInLink link = new StandInLink();

    /**
     * Builds a holding-register mapping, with isInput false, at the given address, size in bits
     * and word order; msb true puts the high word first.
     */
    private static VarmapModbus modbus(int address, int bits, boolean msb) {
        VarmapModbus varmap = new VarmapModbus();
        varmap.setAddress((short) address);
        varmap.setBitsize((short) bits);
        varmap.setMsb(msb);
        varmap.setIsInput(false);
        return varmap;
    }

    @Test
    public void connectedDevicesVariablesArePolledAndWritten() throws Exception {
        StandInDevice device = link.start("CFW300", "4.20");
        AbstractConnection connection = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Drive1"))
                .getLookup().lookup(AbstractConnection.class);
        connection.connect();
        MonitoringFactory monitoring = connection.getCommunicationSupportProvider().getMonitoringManager();
        assertTrue(monitoring.isMonitoringRunning());

        CountDownLatch changed = new CountDownLatch(1);
        // The listener checks the value itself and counts down only on -70000, so readings of
        // other values leave the latch unchanged.
        CommVariable.ModbusVariable<Integer> speed = monitoring.createCommVariableListener(Integer.class, modbus(30, 32, false), 0, e -> {
            if (((CommVariable<?>) e.getSource()).getData().equals(-70000)) {
                changed.countDown();
            }
        });
        // the device changes the value: another client writes it
        new CommunicationSupportProvider().writeRegisters(30, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(-70000).array());
        // The value was written as four little-endian bytes and the variable has msb false, so
        // polling is expected to read back -70000 within the five-second wait.
        assertTrue("the polling reports the new value", changed.await(5, TimeUnit.SECONDS));
        assertTrue(speed.getStatus());

        CommVariable.ModbusVariable<Short> command = monitoring.createCommVariableListener(Short.class, modbus(20, 16, false), (short) 0, e -> {
        });
        // The value is only staged here; the loop below checks every 20 ms, for up to five
        // seconds, whether polling has written it to register 20.
        command.sendBytes((short) 1234);
        long end = System.currentTimeMillis() + 5000;
        while (device.getHoldingRegister(20) != 1234 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("the polling loop sent the staged value", 1234, device.getHoldingRegister(20));

        connection.disconnect();
        // Disconnecting also ends the monitoring.
        assertFalse(monitoring.isMonitoringRunning());
    }

    @Test
    public void aBitBeforeARegisterIsReadFromItsOwnRegister() throws Exception {
        link.start("CFW300", "4.20");
        AbstractConnection connection = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Drive1"))
                .getLookup().lookup(AbstractConnection.class);
        connection.connect();
        MonitoringFactory monitoring = connection.getCommunicationSupportProvider().getMonitoringManager();
        // The bytes 1, 0 fill register 50 with only its lowest bit set.
        new CommunicationSupportProvider().writeRegisters(50, new byte[]{1, 0});

        CountDownLatch set = new CountDownLatch(1);
        // The 16-bit variable at 51 is registered first; the bit at 50, which comes before it,
        // must still be read from register 50 itself.
        monitoring.createCommVariableListener(Short.class, modbus(51, 16, false), (short) 0, e -> {
        });
        monitoring.createCommVariableListener(Boolean.class, modbus(50, 1, false), false, e -> {
            if (Boolean.TRUE.equals(((CommVariable<?>) e.getSource()).getData())) {
                set.countDown();
            }
        });
        assertTrue("the polled bit is set", set.await(5, TimeUnit.SECONDS));
        connection.disconnect();
    }

    @Test
    public void wordOrderSignAndBitsAreKept() throws Exception {
        StandInDevice device = link.start("PLC300", "2.10");
        CommunicationSupportProvider provider = new CommunicationSupportProvider();

        CommVariable.ModbusVariable<Integer> highFirst = new CommVariable.ModbusVariable<>(Integer.class, provider, modbus(40, 32, true), false);
        // With msb true, 0x12345678 goes out as 0x1234 in register 40 and 0x5678 in register 41.
        highFirst.writeData(0x12345678);
        assertEquals("the high word in the first register", 0x1234, device.getHoldingRegister(40));
        highFirst.readData();
        assertEquals(Integer.valueOf(0x12345678), highFirst.getData());

        // An 8-bit variable at 41 reads the low byte of 0x5678, which is 0x78; that is below 0x80,
        // so it stays positive as a signed byte.
        CommVariable.ModbusVariable<Short> small = new CommVariable.ModbusVariable<>(Short.class, provider, modbus(41, 8, false), false);
        small.readData();
        assertEquals("the low byte of the register, signed", Short.valueOf((short) 0x78), small.getData());

        // A one-bit memory variable: bit 3 of byte 2 in the area with call index 5.
        VarmapMemory bit = new VarmapMemory();
        bit.setPoucallindex(5);
        bit.setOffset(2);
        bit.setBit((short) 3);
        bit.setBitsize((short) 1);
        CommVariable.MemoryVariable<Boolean> flag = new CommVariable.MemoryVariable<>(Boolean.class, provider, bit, false);
        // The byte is preset to 0x81, so the bit write has to keep the other bits: 0x81 | 0x08
        // gives the expected 0x89.
        provider.writeData((short) 5, 2, (short) 8, (byte) 0, new byte[]{(byte) 0x81});
        flag.writeData(true);
        assertEquals("the other bits stay", (byte) 0x89, device.getMemory(5, 0)[2]);
        flag.readData();
        assertEquals(Boolean.TRUE, flag.getData());
    }
}

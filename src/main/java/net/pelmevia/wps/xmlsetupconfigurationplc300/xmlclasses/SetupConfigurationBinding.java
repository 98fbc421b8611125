/*
 * The setup of a PLC300 controller as stored in "Setup Configuration.xsc": HMI password, LCD
 * contrast, keyboard beep, analog input and encoder supply, the serial ports (RS232, RS485), CAN,
 * the analog outputs of the IOA modules, Ethernet (address, mask, gateway, speed, DHCP, the
 * authorised address, Modbus TCP port, unit id and timeout), language and watchdog. An attribute
 * absent from the file takes the value of a new setup: zero, the first choice of its list, or the
 * address 0.0.0.0. The enumerated values written to the device are the ordinals.
 */
package net.pelmevia.wps.xmlsetupconfigurationplc300.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Binds the root element setupConfiguration to this class through JAXB field access, so each XML
 * attribute maps to the field of the same name and the getters only read. Enumerated attributes
 * are read and written by constant name, e.g. lRS232BaudRate="B9600". Each enum's value() turns
 * its constant into the ordinal as a short, so B9600 gives 3, and the order of the constants is
 * what reaches the device. Addresses and the password stay text here, and this class checks no
 * numeric range.
 */
@XmlRootElement(name = "setupConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class SetupConfigurationBinding {

    /**
     * OFF gives 0 and ON gives 1 for the keyboard beep, encoder supply and DHCP switches.
     */
    public enum Switch {
        OFF, ON;

        public short value() {
            return (short) ordinal();
        }
    }

    /**
     * Shared by the analog input and the four IOA outputs; CURRENT_4_20MA gives 2.
     */
    public enum AnalogType {
        VOLTAGE_0_10V, CURRENT_0_20MA, CURRENT_4_20MA;

        public short value() {
            return (short) ordinal();
        }
    }

    /**
     * NONE gives 0, EVEN gives 1 and ODD gives 2, for both serial ports.
     */
    public enum Parity {
        NONE, EVEN, ODD;

        public short value() {
            return (short) ordinal();
        }
    }

    /**
     * Serial rates run upward, from B1200 at 0 to B115200 at 7; RS232 and RS485 both use this
     * list.
     */
    public enum BaudRate {
        B1200, B2400, B4800, B9600, B19200, B38400, B57600, B115200;

        public short value() {
            return (short) ordinal();
        }
    }

    public enum RS485Function {
        MODBUS_RTU_SLAVE, MODBUS_RTU_MASTER;

        public short value() {
            return (short) ordinal();
        }
    }

    /**
     * CAN rates run downward, so B1000K is 0 and B10K is 7, the opposite direction to the serial
     * list.
     */
    public enum CanBaudRate {
        B1000K, B500K, B250K, B125K, B100K, B50K, B20K, B10K;

        public short value() {
            return (short) ordinal();
        }
    }

    /**
     * AUTO is 0, then half and full duplex at 10 and at 100 in turn, so FULL_100 gives 4.
     */
    public enum SpeedDuplex {
        AUTO, HALF_10, FULL_10, HALF_100, FULL_100;

        public short value() {
            return (short) ordinal();
        }
    }

    public enum Language {
        PORTUGUESE, ENGLISH, SPANISH;

        public short value() {
            return (short) ordinal();
        }
    }

    /**
     * One string in the file, but four password bytes in the struct images; this class does not
     * split it.
     */
    @XmlAttribute
    protected String ardPwd = "";
    /**
     * A short, whereas the other plain numbers are ints; an absent attribute leaves 0.
     */
    @XmlAttribute
    protected short lLCDContrast;
    @XmlAttribute
    protected Switch lKeyboardBeep = Switch.OFF;
    @XmlAttribute
    protected AnalogType lAnalogInput = AnalogType.VOLTAGE_0_10V;
    @XmlAttribute
    protected Switch lEncoderSupply = Switch.OFF;
    @XmlAttribute
    protected Parity lRS232Parity = Parity.NONE;
    @XmlAttribute
    protected BaudRate lRS232BaudRate = BaudRate.B1200;
    @XmlAttribute
    protected RS485Function lRS485Function = RS485Function.MODBUS_RTU_SLAVE;
    @XmlAttribute
    protected Parity lRS485Parity = Parity.NONE;
    @XmlAttribute
    protected BaudRate lRS485BaudRate = BaudRate.B1200;
    @XmlAttribute
    protected int lRS485Address;
    @XmlAttribute
    protected int lCANAddress;
    @XmlAttribute
    protected CanBaudRate lCANBaudRate = CanBaudRate.B1000K;
    @XmlAttribute
    protected AnalogType lAOTypeIOAAO101 = AnalogType.VOLTAGE_0_10V;
    @XmlAttribute
    protected AnalogType lAOTypeIOAAO102 = AnalogType.VOLTAGE_0_10V;
    @XmlAttribute
    protected AnalogType lAOTypeIOAAO201 = AnalogType.VOLTAGE_0_10V;
    @XmlAttribute
    protected AnalogType lAOTypeIOAAO202 = AnalogType.VOLTAGE_0_10V;
    /**
     * Kept as dotted-quad text, while the struct images hold each address in one DWORD.
     */
    @XmlAttribute
    protected String lIPAddress = "0.0.0.0";
    @XmlAttribute
    protected String lNetMask = "0.0.0.0";
    @XmlAttribute
    protected String lDefaultGW = "0.0.0.0";
    @XmlAttribute
    protected SpeedDuplex lSpeedDuplex = SpeedDuplex.AUTO;
    @XmlAttribute
    protected Switch lDHCP = Switch.OFF;
    @XmlAttribute
    protected String lIPAuth = "0.0.0.0";
    @XmlAttribute
    protected int lPort;
    @XmlAttribute
    protected int lUnitID;
    @XmlAttribute
    protected int lTimeout;
    @XmlAttribute
    protected Language lLanguage = Language.PORTUGUESE;
    /**
     * An int here but a WORD in the image; the watchdog reset below is an int here but a BYTE
     * there.
     */
    @XmlAttribute
    protected int lWatchdogTime;
    @XmlAttribute
    protected int lWatchdogReset;
    /**
     * The enum is declared in its own file; NONE gives 0, and DO1 to DO6 give 1 to 6.
     */
    @XmlAttribute
    protected WatchdogOutput lWatchdogOutput = WatchdogOutput.NONE;
    @XmlAttribute
    protected WatchdogOutputStatus lWatchdogOutputStatus = WatchdogOutputStatus.OUTPUT_OFF;

    public String getArdPwd() {
        return ardPwd;
    }

    public short getLLCDContrast() {
        return lLCDContrast;
    }

    public Switch getLKeyboardBeep() {
        return lKeyboardBeep;
    }

    public AnalogType getLAnalogInput() {
        return lAnalogInput;
    }

    public Switch getLEncoderSupply() {
        return lEncoderSupply;
    }

    public Parity getLRS232Parity() {
        return lRS232Parity;
    }

    public BaudRate getLRS232BaudRate() {
        return lRS232BaudRate;
    }

    public RS485Function getLRS485Function() {
        return lRS485Function;
    }

    public Parity getLRS485Parity() {
        return lRS485Parity;
    }

    public BaudRate getLRS485BaudRate() {
        return lRS485BaudRate;
    }

    public int getLRS485Address() {
        return lRS485Address;
    }

    public int getLCANAddress() {
        return lCANAddress;
    }

    public CanBaudRate getLCANBaudRate() {
        return lCANBaudRate;
    }

    public AnalogType getLAOTypeIOAAO101() {
        return lAOTypeIOAAO101;
    }

    public AnalogType getLAOTypeIOAAO102() {
        return lAOTypeIOAAO102;
    }

    public AnalogType getLAOTypeIOAAO201() {
        return lAOTypeIOAAO201;
    }

    public AnalogType getLAOTypeIOAAO202() {
        return lAOTypeIOAAO202;
    }

    public String getLIPAddress() {
        return lIPAddress;
    }

    public String getLNetMask() {
        return lNetMask;
    }

    public String getLDefaultGW() {
        return lDefaultGW;
    }

    public SpeedDuplex getLSpeedDuplex() {
        return lSpeedDuplex;
    }

    public Switch getLDHCP() {
        return lDHCP;
    }

    public String getLIPAuth() {
        return lIPAuth;
    }

    public int getLPort() {
        return lPort;
    }

    public int getLUnitID() {
        return lUnitID;
    }

    public int getLTimeout() {
        return lTimeout;
    }

    public Language getLLanguage() {
        return lLanguage;
    }

    public int getLWatchdogTime() {
        return lWatchdogTime;
    }

    public int getLWatchdogReset() {
        return lWatchdogReset;
    }

    public WatchdogOutput getLWatchdogOutput() {
        return lWatchdogOutput;
    }

    public WatchdogOutputStatus getLWatchdogOutputStatus() {
        return lWatchdogOutputStatus;
    }
}

/*
 * One memory range of a device descriptor: the variable group it serves, its first address
 * (offset) and its length in bytes (range) as attributes. Its "rdirecttype" children split it
 * into sub-ranges, each listing the direct types allowed there and, for bit access, the number of
 * bits counted from the sub-range start. Its "modbus" children give the Modbus access of the
 * range: a function ("r" or "rw") and the direct type prefix it applies to.
 */
package net.pelmevia.wps.xmleqmtapi.xmlclasses.device;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "range", propOrder = {"rdirecttype", "modbus"})
public class Range {

    @XmlElement(name = "rdirecttype")
    protected List<Range.Rdirecttype> rdirecttype;
    @XmlElement(name = "modbus")
    protected List<Range.Modbus> modbus;
    @XmlAttribute(name = "group", required = true)
    protected String group;
    @XmlAttribute(name = "offset", required = true)
    protected Integer offset;
    @XmlAttribute(name = "range", required = true)
    protected Integer range;

    public List<Range.Rdirecttype> getRdirecttype() {
        if (rdirecttype == null) {
            rdirecttype = new ArrayList<>();
        }
        return this.rdirecttype;
    }

    public List<Range.Modbus> getModbus() {
        if (modbus == null) {
            modbus = new ArrayList<>();
        }
        return this.modbus;
    }

    public String getGroup() {
        return group;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getRange() {
        return range;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"directtype"})
    public static class Rdirecttype {

        @XmlElement(name = "directtype")
        protected List<String> directtype;
        @XmlAttribute(name = "offset", required = true)
        protected Integer offset;
        @XmlAttribute(name = "range", required = true)
        protected Integer range;
        // Absent (null) when the sub-range allows no bit access.
        @XmlAttribute(name = "bits")
        protected Integer bits;

        public List<String> getDirecttype() {
            if (directtype == null) {
                directtype = new ArrayList<>();
            }
            return this.directtype;
        }

        public Integer getOffset() {
            return offset;
        }

        public Integer getRange() {
            return range;
        }

        public Integer getBits() {
            return bits;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Modbus {

        @XmlAttribute(name = "function", required = true)
        protected String function;
        @XmlAttribute(name = "prefix", required = true)
        protected String prefix;

        public String getFunction() {
            return function;
        }

        public String getPrefix() {
            return prefix;
        }
    }
}

/*
 * Defines the contract the scope code uses for a plotted channel, together with three nested
 * enums: a read status with localized descriptions, the supported data types, and a fixed ladder
 * of horizontal point counts. The methods pair getters and setters for display settings with
 * read-only identity and formatting queries. They also give access to the XYSeries and
 * XYSeriesCollection that hold the plotted samples. In Channel, the implementation shown, setting
 * point B also updates the delta and enabling a channel also sets its visibility. Callers written
 * against Channel may rely on both behaviours.
 */
package net.pelmevia.wps.engineeringscope;

import java.awt.Color;

import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariable;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Mixes identity that an implementation derives from its ScopeVariable (index, unit, processor,
 * decimal digits) with mutable view state. The interface itself imposes no call order. Ordering
 * rules, such as setting point A before point B, come from the implementation.
 */
public interface ChannelProvider {

    /**
     * Status monitoring.
     */
    public enum MONITORING_VARIABLE_STATUS {
        /**
         * Each description is looked up through Bundle when the enum class is first initialized.
         * The text therefore follows the locale active at that moment and never changes
         * afterwards. A missing key makes that initialization fail, leaving the whole enum
         * unusable.
         */
        OK(Bundle.MONITORING_VARIABLE_STATUS_OK()),
        DEVICE_NOT_FOUND(Bundle.MONITORING_VARIABLE_STATUS_DEVICE()),
        READ_FAILURE(Bundle.MONITORING_VARIABLE_READ_FAILURE());
        private final String description;

        MONITORING_VARIABLE_STATUS(final String description) {
            this.description = description;
        }

        /**
         * Returns the localized text, so any component that renders values through toString shows
         * the OK description rather than the word OK. name() and valueOf still use the constant
         * identifiers, so persist a status by its name, not by this text.
         */
        @Override
        public String toString() {
            return description;
        }

        /**
         * Returns the same value as toString, for callers that want the text explicitly.
         */
        public String getDescription() {
            return description;
        }
    }

    /**
     * Data types.
     */
    public enum Types {
        /**
         * Each constant's text equals its identifier, so toString and name() agree. Channel
         * resolves its type with Types.valueOf on the ScopeVariable datatype, which must therefore
         * spell one of these seven identifiers exactly.
         */
        USINT("USINT"),
        SINT("SINT"),
        UINT("UINT"),
        INT("INT"),
        UDINT("UDINT"),
        DINT("DINT"),
        REAL("REAL");

        /**
         * This field is separate from Enum.name(), which stays final. Both hold the same spelling
         * here, so changing one string would make toString differ from name().
         */
        private final String name;

        Types(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Horizontal scale points.
     */
    public enum HorizontalScale {
        /**
         * Point counts are declared in ascending order, so values() and ordinal() follow the
         * numeric order: POINTS_1 has ordinal 0 and POINTS_1000 has ordinal 9. Inserting a
         * constant shifts the ordinals of every constant after it.
         */
        POINTS_1(1), POINTS_2(2), POINTS_5(5), POINTS_10(10),
        POINTS_25(25), POINTS_50(50), POINTS_100(100), POINTS_250(250),
        POINTS_500(500), POINTS_1000(1000);

        private final int value;

        HorizontalScale(final int value) {
            this.value = value;
        }

        /**
         * Method gets the int value.
         *
         * @return Integer with value.
         */
        public int getValue() {
            // Returns the count fixed by the constant, e.g. POINTS_250 gives 250. The value never
            // changes after construction.
            return this.value;
        }
    }

    /**
     * Method gets the status of channel.
     *
     * @return Enum with status.
     */
    MONITORING_VARIABLE_STATUS getChannelStatus();
    /**
     * Method sets the status of channel.
     *
     * @param status Enum with status.
     */
    void setChannelStatus(final MONITORING_VARIABLE_STATUS status);
    /**
     * Method gets the index of channel.
     *
     * @return Integer with index.
     */
    int getChannelIndex();
    /**
     * Method gets the unit of channel.
     *
     * @return String With text.
     */
    String getChannelUnit();
    /**
     * Method gets the maximum of channel.
     *
     * @return Double with value.
     */
    double getChannelMaximum();
    /**
     * Method sets the maximum of channel.
     *
     * @param value Double with value.
     */
    void setChannelMaximum(final double value);
    /**
     * Method gets the minimum of channel.
     *
     * @return Double with value.
     */
    double getChannelMinimum();
    /**
     * Method sets the minimum of channel.
     *
     * @param value Double with value.
     */
    void setChannelMinimum(final double value);
    /**
     * Method sets the offset of channel.
     *
     * @param value Double with value.
     */
    void setChannelOffset(final double value);
    /**
     * Method gets the scale of channel.
     *
     * @return Double with value.
     */
    double getChannelScale();
    /**
     * Method sets the scale of channel.
     *
     * @param val Double with value.
     */
    void setChannelScale(final double val);
    /**
     * Method gets the color of channel.
     *
     * @return Color used by plot.
     */
    Color getChannelColor();
    /**
     * Method sets the color of channel.
     *
     * @param color Color used by plot.
     */
    void setChannelColor(final Color color);
    /**
     * Method gets the visible of channel.
     *
     * @return If true the channel data is shown.
     */
    boolean isChannelVisible();
    /**
     * Method sets the visible of channel.
     *
     * @param visible If true the channel data is shown.
     */
    void setChannelVisible(final boolean visible);
    /**
     * Method gets the variable of channel.
     *
     * @return ScopeVariable with variable.
     */
    ScopeVariable getChannelVariable();
    /**
     * Method gets the variable name of channel.
     *
     * @return String with variable name.
     */
    String getChannelVariableName();
    /**
     * Method gets the device of channel.
     *
     * @return String with device.
     */
    String getChannelDevice();
    /**
     * Method gets the offset of channel.
     *
     * @return Double with offset.
     */
    double getChannelOffset();
    /**
     * Method gets the point A of channel.
     *
     * @return Double with point.
     */
    double getChannelPointA();
    /**
     * Method sets the point A of channel.
     *
     * @param val Point A to collect delta.
     */
    void setChannelPointA(final double val);
    /**
     * Method gets the point B of channel.
     *
     * @return Point B to collect delta.
     */
    double getChannelPointB();
    /**
     * Method sets the point B of channel.
     *
     * @param val Initialize delta.
     */
    void setChannelPointB(final double val);
    /**
     * Method gets the delta (AB) of channel.
     *
     * @return Double with delta
     */
    double getChannelDelta();
    /**
     * Method sets the delta of channel.
     *
     * @param val Delta
     */
    void setChannelDelta(final double val);
    /**
     * Method gets the channel number.
     *
     * @return Integer with channel number.
     */
    int getChannelNumber();
    /**
     * Method gets the channel's processor.
     *
     * @return Integer with processor.
     */
    int getChannelProcessor();
    /**
     * Method gets the channel's data types
     *
     * @return Enum with Data types.
     */
    Types getChannelDatatype();
    /**
     * Method gets the autoscale of channel.
     *
     * @return If true it uses autoscale.
     */
    boolean isChannelAutoScale();
    /**
     * Method sets the autoscale of channel.
     *
     * @param val If true it uses autoscale.
     */
    void setChannelAutoScale(final boolean val);
    /**
     * Method gets the series collection of channel.
     *
     * @return XYSeriesCollection with Xi, Yi values.
     */
    XYSeriesCollection getChannelSeriesCollection();
    /**
     * Method gets the series of channel.
     *
     * @return XYSeries with Xi, Yi values.
     */
    XYSeries getChannelSeries();
    /**
     * Method gets the enable of channel.
     *
     * @return If true the data is enable.
     */
    boolean isChannelEnable();
    /**
     * Method sets the enable of channel.
     *
     * @param val If true the data is enable.
     */
    void setChannelEnable(boolean val);
    /**
     * Method gets the identification of channel.
     *
     * @return Integer with ID.
     */
    int getChannelId();
    /**
     * Method gets the device address of channel.
     *
     * @return String with address.
     */
    String getChannelDeviceAddress();
    /**
     * Method gets the axis visible of channel.
     *
     * @return If true the axis is visible.
     */
    boolean isChannelAxisVisible();
    /**
     * Method sets the axis visible of channel.
     *
     * @param val If true the axis is visible.
     */
    void setChannelAxisVisible(boolean val);
    /**
     * Method gets the paused of channel.
     *
     * @return If true the is paused.
     */
    boolean isChannelPaused();
    /**
     * Method sets the paused of channel.
     *
     * @param val If true the is paused.
     */
    void setChannelPaused(boolean val);
    /**
     * Method gets the decimal digits of channel.
     *
     * @return Integer with decimal digits.
     */
    int getChannelDecimalsDigits();
    /**
     * Method gets a value string based in double value.
     *
     * @param val Double with value tp convert.
     * @return String with formated value.
     */
    String getFormatValueInString(final double val);
}

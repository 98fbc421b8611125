/*
 * Holds the state of one plotted signal. Its identity is fixed at construction: device, address,
 * channel number, and the ScopeVariable that supplies type, unit, index, processor and decimal
 * digits. Its display settings stay mutable: color, limits, offset, scale, visibility and the A/B
 * measuring points. The constructor derives the composite id, the default color, the data type and
 * the number formatter from its arguments. The other methods are plain accessors, with two
 * exceptions: setting point B recomputes the delta, and enabling a channel also sets its
 * visibility.
 */
package net.pelmevia.wps.engineeringscope;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Locale;

import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariable;
import net.pelmevia.wps.xmltrendapi.ChannelColor;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Channel implements ChannelProvider {

    public static final String PROP_COLOR = "PropColor";
    public static final String PROP_VISIBLE = "PropVisible";
    public static final String PROP_MINIMUM = "PropMinimum";
    public static final String PROP_MAXIMUM = "PropMaximum";

    /**
     * Starts at OK and changes only through setChannelStatus.
     */
    private MONITORING_VARIABLE_STATUS status;
    private final XYSeriesCollection dataset;
    private final XYSeries xySeries;
    private final int channelNumber;
    private final String device;
    private final String deviceAddress;
    private final ScopeVariable scopeVarible;
    private final ChannelProvider.Types dataType;
    private final NumberFormat numberFormat;
    private final int channelId;

    private Color color;
    /**
     * Limits, offset, scale and the measuring points start at 0.0 and visible starts false. None
     * is taken from the ScopeVariable, so callers must set them.
     */
    private double maximum;
    private double minimum;
    private double offset;
    private double scale;
    private double pointA;
    private double pointB;
    private double delta;
    private boolean visible;
    private boolean enable;
    private boolean autoScale;
    private boolean axisVisible;
    private boolean isPaused;

    public Channel(final int channelNumber, final int deviceId,
            final String device, final String deviceAddress,
            final ScopeVariable scopeVarible) {
        this.status = ChannelProvider.MONITORING_VARIABLE_STATUS.OK;
        // Packs device and channel into one int: deviceId 2 and channel 3 give 23. This decimal
        // packing keeps ids distinct only while channelNumber stays within 0..9.
        this.channelId = (deviceId * 10) + channelNumber;
        this.channelNumber = channelNumber;
        this.deviceAddress = deviceAddress;
        this.device = device;
        this.scopeVarible = scopeVarible;
        // Enum.valueOf matches the variable's datatype text exactly against the Types constant
        // names, so "REAL" gives REAL. Any other text, lowercase included, throws
        // IllegalArgumentException and the Channel is never built.
        this.dataType = ChannelProvider.Types
                .valueOf(this.scopeVarible.getDatatype());
        this.autoScale = true;
        this.dataset = new XYSeriesCollection();
        // With autoSort false, samples keep their insertion order. With allowDuplicateXValues
        // false, XYSeries rejects a second sample at an x value already present, so the x values
        // fed in must be unique.
        this.xySeries = new XYSeries(this.scopeVarible.getVariableText().
                getText(), false, false);
        this.enable = false;
        this.axisVisible = false;
        this.color = selectNextColor(deviceId);
        this.isPaused = false;
        // Locale.US fixes '.' as the decimal separator and ',' as the grouping separator, which
        // getFormatValueInString strips. The minimum fraction digits pad every value to the
        // variable's decimal count.
        this.numberFormat = NumberFormat.getInstance(Locale.US);
        this.numberFormat.setMinimumFractionDigits(
                this.scopeVarible.getDecimalDigits());
    }

    private Color selectNextColor(final int deviceId) {
        Color newColor = ChannelColor.m_channelColors[0];
        // Each device gets a block of four palette slots: deviceId 2 and channel 1 give index 1 +
        // 4 = 5. Any index past the end of m_channelColors falls back to slot 0.
        int channeIndex = this.channelNumber + (deviceId - 1) * 4;

        if (channeIndex <= ChannelColor.m_channelColors.length - 1) {
            newColor = ChannelColor.m_channelColors[channeIndex];
        }

        return newColor;
    }

    @Override
    public ChannelProvider.MONITORING_VARIABLE_STATUS getChannelStatus() {
        return this.status;
    }

    @Override
    public int getChannelIndex() {
        return this.scopeVarible.getIndex();
    }

    @Override
    public String getChannelUnit() {
        return this.scopeVarible.getUnit();
    }

    @Override
    public double getChannelMaximum() {
        return maximum;
    }

    @Override
    public void setChannelMaximum(double value) {
        maximum = value;
    }

    @Override
    public double getChannelMinimum() {
        return minimum;
    }

    @Override
    public void setChannelMinimum(double value) {
        minimum = value;
    }

    @Override
    public double getChannelScale() {
        return this.scale;
    }

    @Override
    public void setChannelScale(final double val) {
        this.scale = val;
    }

    @Override
    public Color getChannelColor() {
        return color;
    }

    @Override
    public void setChannelColor(Color color) {
        this.color = color;
    }

    @Override
    public boolean isChannelVisible() {
        return visible;
    }

    @Override
    public void setChannelVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public ScopeVariable getChannelVariable() {
        return this.scopeVarible;
    }

    @Override
    public String getChannelVariableName() {
        return this.scopeVarible.getVariableText().getText();
    }

    @Override
    public double getChannelOffset() {
        return this.offset;
    }

    @Override
    public double getChannelPointA() {
        return this.pointA;
    }

    @Override
    public void setChannelPointA(final double val) {
        this.pointA = val;
    }

    @Override
    public double getChannelPointB() {
        return this.pointB;
    }

    @Override
    public void setChannelPointB(final double val) {
        this.pointB = val;
        // Delta is recomputed only here, using the pointA already stored, so set A before B. For
        // example, A = 2.5 and B = 7.0 give delta 4.5. Changing A alone leaves the delta unchanged
        // until B is set again.
        setChannelDelta(Math.abs(this.pointA - this.pointB));
    }

    @Override
    public double getChannelDelta() {
        return this.delta;
    }

    @Override
    public void setChannelDelta(final double val) {
        this.delta = val;
    }

    @Override
    public int getChannelNumber() {
        return this.channelNumber;
    }

    @Override
    public int getChannelProcessor() {
        return this.scopeVarible.getProcessor();
    }

    @Override
    public ChannelProvider.Types getChannelDatatype() {
        return this.dataType;
    }

    @Override
    public void setChannelOffset(double value) {
        this.offset = value;
    }

    @Override
    public void setChannelStatus(ChannelProvider.MONITORING_VARIABLE_STATUS status) {
        this.status = status;
    }

    @Override
    public String getChannelDevice() {
        return this.device;
    }

    @Override
    public boolean isChannelAutoScale() {
        return this.autoScale;
    }

    @Override
    public void setChannelAutoScale(final boolean val) {
        this.autoScale = val;
    }

    @Override
    public XYSeriesCollection getChannelSeriesCollection() {
        return this.dataset;
    }

    @Override
    public XYSeries getChannelSeries() {
        return this.xySeries;
    }

    @Override
    public boolean isChannelEnable() {
        return this.enable;
    }

    @Override
    public void setChannelEnable(final boolean val) {
        // Enabling or disabling also shows or hides the channel. A later setChannelVisible call
        // can still change visibility on its own.
        this.setChannelVisible(val);
        this.enable = val;
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public String getChannelDeviceAddress() {
        return this.deviceAddress;
    }

    @Override
    public boolean isChannelAxisVisible() {
        return this.axisVisible;
    }

    @Override
    public void setChannelAxisVisible(final boolean val) {
        this.axisVisible = val;
    }

    @Override
    public boolean isChannelPaused() {
        return isPaused;
    }

    @Override
    public void setChannelPaused(boolean val) {
        isPaused = val;
    }

    @Override
    public int getChannelDecimalsDigits() {
        return this.scopeVarible.getDecimalDigits();
    }

    @Override
    public String getFormatValueInString(final double val) {
        // Formats with US separators, then removes the grouping commas. With 2 decimal digits,
        // 1234.5 becomes 1,234.50 and then 1234.50. The formatter's default maximum of three
        // fraction digits rounds 1234.56789 to 1234.568.
        return this.numberFormat.format(val).replaceAll(",", "");
    }
}

/*
 * Formats a millisecond count as a number in the largest fitting unit of milliseconds, seconds,
 * minutes, hours or days, and parses such text back to milliseconds. The five unit patterns serve
 * both ways: parse matches them as regular expressions, and format shows the text that getDefault
 * picks out of each. All number text goes through a US-locale DecimalFormat delegate, and the
 * overridden setters keep its digit, grouping and rounding settings equal to this format's own.
 */
package net.pelmevia.wps.graphutil.ui.view;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

public class TimeNumberFormat extends NumberFormat {

    final long serialVersionUID = System.currentTimeMillis();
    private final String MILLISECOND_PATTERN;
    private final String SECOND_PATTERN;
    private final String MINUTE_PATTERN;
    private final String HOUR_PATTERN;
    private final String DAY_PATTERN;
    /**
     * The US symbols fix '.' as the decimal separator for both formatting and parsing, whatever
     * the default locale.
     */
    private final NumberFormat delegate = new DecimalFormat("#",
            DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Cria o formatador com os padrões de cada unidade de tempo.
     */
    public TimeNumberFormat(String MILLISECOND_PATTERN, String SECOND_PATTERN, String MINUTE_PATTERN,
            String HOUR_PATTERN, String DAY_PATTERN) {
        this.MILLISECOND_PATTERN = MILLISECOND_PATTERN;
        this.SECOND_PATTERN = SECOND_PATTERN;
        this.MINUTE_PATTERN = MINUTE_PATTERN;
        this.HOUR_PATTERN = HOUR_PATTERN;
        this.DAY_PATTERN = DAY_PATTERN;

        // Copies the inherited NumberFormat defaults onto the delegate, since the overridden
        // setters only pass on later changes.
        delegate.setGroupingUsed(isGroupingUsed());
        delegate.setMaximumFractionDigits(getMaximumFractionDigits());
        delegate.setMaximumIntegerDigits(getMaximumIntegerDigits());
        delegate.setMinimumFractionDigits(getMinimumFractionDigits());
        delegate.setMinimumIntegerDigits(getMinimumIntegerDigits());
        delegate.setParseIntegerOnly(isParseIntegerOnly());
    }

    /**
     * @see NumberFormat#format(double, java.lang.StringBuffer,
     *      java.text.FieldPosition)
     */
    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        // Rounds half up to whole milliseconds before a unit is chosen: 1499.5 becomes 1500.
        return format((long) Math.floor(number + .5), toAppendTo, pos);
    }

    /**
     * @see NumberFormat#format(long, java.lang.StringBuffer,
     *      java.text.FieldPosition)
     */
    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        // The thresholds are one second, minute, hour and day in milliseconds, and negative values
        // always land in the millisecond branch. For example 90000 is below 3600000, so it is
        // shown as 90000 / 60e3 = 1.5 followed by the minute unit text.
        if (number < 1000) {
            toAppendTo.append(delegate.format(number));
            toAppendTo.append(" ");
            toAppendTo.append(getDefault(MILLISECOND_PATTERN));
        }else if (number < 60000) {
            toAppendTo.append(delegate.format(number / 1e3));
            toAppendTo.append(" ");
            toAppendTo.append(getDefault(SECOND_PATTERN));
        } else if (number < 3600000) {
            toAppendTo.append(delegate.format(number / 60e3));
            toAppendTo.append(" ");
            toAppendTo.append(getDefault(MINUTE_PATTERN));
        } else if (number < 86400000) {
            toAppendTo.append(delegate.format(number / 3600e3));
            toAppendTo.append(" ");
            toAppendTo.append(getDefault(HOUR_PATTERN));
        } else {
            toAppendTo.append(delegate.format(number / 86400e3));
            toAppendTo.append(" ");
            toAppendTo.append(getDefault(DAY_PATTERN));
        }
        return toAppendTo;
    }

    /**
     * @see NumberFormat#parse(String, ParsePosition)
     */
    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        // Only the text from the current parse index on is read; the delegate takes its leading
        // number and the unit suffix then decides the factor.
        int pos = parsePosition.getIndex();
        source = source.substring(pos);
        try {
            Number result = delegate.parse(source);

            // Patterns are inserted unquoted, so they act as regular expressions, matched
            // case-insensitively after a digit and optional spaces at the very end of the text.
            // With a seconds pattern such as (s|sec), "2.5 sec" parses to 2.5 and becomes 2500.
            // Text with no matching unit is taken as milliseconds.
            if (source.matches("(?i).*(\\d+)\\s*" + MILLISECOND_PATTERN + "$"))
                result = result.longValue();
            else if (source.matches("(?i).*(\\d+)\\s*" + SECOND_PATTERN + "$"))
                result = result.doubleValue() * 1000;
            else if (source.matches("(?i).*(\\d+)\\s*" + MINUTE_PATTERN + "$"))
                result = result.doubleValue() * 60 * 1000;
            else if (source.matches("(?i).*(\\d+)\\s*" + HOUR_PATTERN + "$"))
                result = result.doubleValue() * 60 * 60 * 1000;
            else if (source.matches("(?i).*(\\d+)\\s*" + DAY_PATTERN + "$"))
                result = result.doubleValue() * 24 * 60 * 60 * 1000;
            else
                result = result.longValue();
            // Arrendonda para o numero inteiro mais
            // proximo neste caso o mais baixo
            parsePosition.setIndex(pos + source.length());
            // longValue truncates the scaled value. The parse position has already moved to the
            // end of all the remaining text.
            return result.longValue();
        } catch (ParseException e) {
            // On unreadable text null is returned and the parse position is left where it was.
            return null;
        }
    }

    /**
     * Takes the text between the first '(' and the first '|', or up to the end when there is no
     * '|'. For "(ms|msec)" this gives "ms"; with no '(' the text starts at index 0.
     */
    private static String getDefault(String unitPattern) {
        int index1 = unitPattern.indexOf('(');
        int index2 = unitPattern.indexOf('|');
        if (index2 < 0)
            index2 = unitPattern.length();
        return unitPattern.substring(index1 + 1, index2);
    }

    /**
     * @see java.text.DecimalFormat#setGroupingUsed(boolean)
     */
    @Override
    public void setGroupingUsed(boolean newValue) {
        // Each setter applies the value to both this format and the delegate, because every digit
        // is produced and read by the delegate.
        super.setGroupingUsed(newValue);
        delegate.setGroupingUsed(newValue);
    }

    /**
     * @see java.text.DecimalFormat#setMaximumFractionDigits(int)
     */
    @Override
    public void setMaximumFractionDigits(int newValue) {
        super.setMaximumFractionDigits(newValue);
        delegate.setMaximumFractionDigits(newValue);
    }

    /**
     * @see java.text.DecimalFormat#setMaximumIntegerDigits(int)
     */
    @Override
    public void setMaximumIntegerDigits(int newValue) {
        super.setMaximumIntegerDigits(newValue);
        delegate.setMaximumIntegerDigits(newValue);
    }

    /**
     * @see java.text.DecimalFormat#setMinimumFractionDigits(int)
     */
    @Override
    public void setMinimumFractionDigits(int newValue) {
        super.setMinimumFractionDigits(newValue);
        delegate.setMinimumFractionDigits(newValue);
    }

    /**
     * @see java.text.DecimalFormat#setMinimumIntegerDigits(int)
     */
    @Override
    public void setMinimumIntegerDigits(int newValue) {
        super.setMinimumIntegerDigits(newValue);
        delegate.setMinimumIntegerDigits(newValue);
    }

    /**
     * @see java.text.DecimalFormat#setParseIntegerOnly(boolean)
     */
    @Override
    public void setParseIntegerOnly(boolean value) {
        super.setParseIntegerOnly(value);
        delegate.setParseIntegerOnly(value);
    }

    /**
     * @see java.text.NumberFormat#setRoundingMode(java.math.RoundingMode)
     */
    @Override
    public void setRoundingMode(RoundingMode roundingMode) {
        delegate.setRoundingMode(roundingMode);
    }
}

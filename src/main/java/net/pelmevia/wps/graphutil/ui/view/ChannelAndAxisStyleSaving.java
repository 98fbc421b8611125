/*
 * Compares the appearance shown for a channel or axis with its record in the graph styles model
 * and writes the new values only when they differ. Each method returns whether it wrote anything,
 * so the caller decides whether the document becomes modified.
 */
package net.pelmevia.wps.graphutil.ui.view;

import java.awt.Color;
import java.math.BigDecimal;

import net.pelmevia.wps.graphutil.GraphStylesProvider;
import net.pelmevia.wps.graphutil.xmlclasses.Axis;
import net.pelmevia.wps.graphutil.xmlclasses.Channel;

import org.jfree.data.Range;

/**
 * Classe utilitaria cuja instância é responsável por escrever as modificações 
 * da aparência de um canal no arquivo de estilos gráficos (<strong>graphStyles</strong>).
 */
public abstract class ChannelAndAxisStyleSaving {

    /**
     * Atualiza o registro de um canal dentro de um arquivo de <strong>graphStyles</strong>.
     * 
     * @param style estilo do canal a ser atualizado
     * @return {@code true} se houve alteração dos valores, {@code false} caso contrário
     */
    protected boolean setChannelStyle(Channel style, Color channelColor, boolean channelVisibility, String channelUnit, String channelDescription) {
        // The null checks come first because the later comparisons unbox isVisible() and
        // getColor(). A new record, such as one from GraphStylesTransformer.transformToStyle, has
        // both null and always counts as changed.
        if (style.isVisible() == null
                || style.getColor() == null
                || channelVisibility != style.isVisible()
                || channelColor.getRGB() != style.getColor()
                || !(channelUnit == null ? "" : channelUnit).equals(style.getUnit())
                || !(channelDescription == null ? "" : channelDescription).equals(style.getDescription())) {
            style.setVisible(channelVisibility);
            style.setColor(channelColor.getRGB());

            // A null unit or description is stored as an empty string.
            style.setUnit(channelUnit == null ? "" : channelUnit);
            style.setDescription(channelDescription == null ? "" : channelDescription);

            return true;
        }
        return false;
    }

    protected boolean setAxisStyle(GraphStylesProvider stylesProvider, String unit, Range axisRange) {
        Axis axis = stylesProvider.getAxis(unit);
        // BigDecimal.valueOf compares the decimal text of each double; a NaN or infinite bound
        // makes it throw NumberFormatException.
        if(BigDecimal.valueOf(axis.getMin()).compareTo(BigDecimal.valueOf(axisRange.getLowerBound())) != 0
                || BigDecimal.valueOf(axis.getMax()).compareTo(BigDecimal.valueOf(axisRange.getUpperBound())) != 0) {
            axis.setMin(axisRange.getLowerBound());
            axis.setMax(axisRange.getUpperBound());
            return true;
        }
        return false;
    }
}

/*
 * JAXB binding for the optional visiblerange element: the stored lower and upper bound of a chart
 * axis window, written by VisibleRangeSaving and turned into a Range by GraphStylesTransformer.
 */
package net.pelmevia.wps.graphutil.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "visiblerange")
public class Visiblerange {

    /**
     * Both bounds are primitives, so a new record holds 0.0 for each until set.
     */
    @XmlAttribute(required = true)
    protected double min;
    @XmlAttribute(required = true)
    protected double max;

    /**
     * Obtém o valor da propriedade min.
     * 
     */
    public double getMin() {
        return min;
    }

    /**
     * Define o valor da propriedade min.
     * 
     */
    public void setMin(double value) {
        this.min = value;
    }

    /**
     * Obtém o valor da propriedade max.
     * 
     */
    public double getMax() {
        return max;
    }

    /**
     * Define o valor da propriedade max.
     * 
     */
    public void setMax(double value) {
        this.max = value;
    }
}

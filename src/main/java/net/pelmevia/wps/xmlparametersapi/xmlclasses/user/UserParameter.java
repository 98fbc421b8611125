/*
 * The user's value of a parameter, with the values of its elements (strings, structures) nested.
 */
package net.pelmevia.wps.xmlparametersapi.xmlclasses.user;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Nested user_parameter elements give one child value per element of a string or structure,
 * mirroring the nesting of ParamParameter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "user_parameter", propOrder = {"userParameter"})
public class UserParameter {

    @XmlElement(name = "user_parameter")
    protected List<UserParameter> userParameter;
    // The parameter is named by plain text, not resolved as an IDREF, so a file naming a parameter
    // id that is not defined still unmarshals.
    @XmlAttribute(name = "parameterRef", required = true)
    protected String parameterRef;
    // Boxed, so a user_parameter without userValue reads as null, not 0.
    @XmlAttribute(name = "userValue", required = true)
    protected Long userValue;

    // Child values are added through this live list, created empty on first use.
    public List<UserParameter> getUserParameter() {
        if (userParameter == null) {
            userParameter = new ArrayList<>();
        }
        return userParameter;
    }

    public String getParameterRef() {
        return parameterRef;
    }

    public void setParameterRef(String value) {
        this.parameterRef = value;
    }

    public Long getUserValue() {
        return userValue;
    }

    public void setUserValue(Long value) {
        this.userValue = value;
    }
}

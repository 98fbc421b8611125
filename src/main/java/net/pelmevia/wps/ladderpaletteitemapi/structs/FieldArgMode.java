/*
 * Marks a public field of a CodeStruct with the argument mode of the block parameter it holds:
 * the name of a CodeStruct.ARGMODE constant (ARG_FB, ARG_IN, ARG_OUT, ARG_IN_OUT).
 */
package net.pelmevia.wps.ladderpaletteitemapi.structs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldArgMode {
    String argmode();
}

/*
 * Marks a public field of a CodeStruct with the number, counted from 0, of the block argument
 * that fills it.
 */
package net.pelmevia.wps.ladderpaletteitemapi.structs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldArgNumber {
    String argnumber();
}

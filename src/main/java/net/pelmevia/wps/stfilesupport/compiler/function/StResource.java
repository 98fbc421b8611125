/*
 * Something an ST text names: a function, a function block or a structure, with its palette id,
 * its lookup key (the upper-case ST name), its ST name and the name the ladder editor shows.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

public interface StResource {

    String getId();

    String getKey();

    String getName();

    String getLadderName();
}

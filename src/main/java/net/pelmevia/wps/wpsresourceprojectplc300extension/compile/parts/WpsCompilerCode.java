/*
 * Empty class with no members, marked deprecated.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

@Deprecated
public class WpsCompilerCode {}

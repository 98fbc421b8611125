/*
 * Static accessors return trace-step texts, each looked up by the key equal to its method name in
 * this package's resource bundle through NbBundle; the private constructor blocks instantiation.
 */
package net.pelmevia.wps.wpsresourceprojectservoextension.trace;

import org.openide.util.NbBundle;

class Bundle {

//<editor-fold defaultstate="collapsed" desc="Bundle Methods">
  static String FORCE_TRIGGER() {
    return NbBundle.getMessage(Bundle.class, "FORCE_TRIGGER");
  }

  static String READ_CFG() {
    return NbBundle.getMessage(Bundle.class, "READ_CFG");
  }

  static String READ_DATA() {
    return NbBundle.getMessage(Bundle.class, "READ_DATA");
  }

  static String START_TRACE() {
    return NbBundle.getMessage(Bundle.class, "START_TRACE");
  }

  static String WRITE_CFG() {
    return NbBundle.getMessage(Bundle.class, "WRITE_CFG");
  }

//</editor-fold>
  private Bundle() {
    // Creation of extra constructor to disable default one.
  }
    
}

/*
 * The edge of an alarm's variable that raises the alarm. AbstractAlarmController and the alarm
 * table panel both name it as their EDGE, so there is one enum; the compiler stores its ordinal
 * (0 rising, 1 falling).
 */
package net.pelmevia.wps.xmlscreeneditorapi.controller;

public interface AlarmEdges {

    enum EDGE {
        RISING("Rising"),
        FALLING("Falling");

        private final String displayName;

        EDGE(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }
}

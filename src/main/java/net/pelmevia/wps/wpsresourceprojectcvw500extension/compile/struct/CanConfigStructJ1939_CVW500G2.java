/*
 * Builds a J1939 CAN configuration struct in double-word mode, whose 8-byte big-endian header
 * holds a fixed identifier, the value 100 and the configuration size.
 */
package net.pelmevia.wps.wpsresourceprojectcvw500extension.compile.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pelmevia.wps.xmlcanbusapi.structs.CanConfigJ1939Struct;
import net.pelmevia.wps.xmlcanbusapi.xmlclasses.canj1939.CanJ1939;

public class CanConfigStructJ1939_CVW500G2 extends CanConfigJ1939Struct {
   private final int HEADER_ID = 1128353354;
   public CanConfigStructJ1939_CVW500G2(CanJ1939 canJ1939) {
      super(canJ1939);
      super.setDWord(true);
   }

   @Override
   protected ByteBuffer header() {
      ByteBuffer bb = ByteBuffer.allocate(8);
      bb.order(ByteOrder.BIG_ENDIAN);
      bb.putInt(HEADER_ID);
      bb.putShort((short) 100);
      bb.putShort((short) canConfigSize());
      // Rewinding is needed so the caller reads from position zero; otherwise the position stays
      // at 8 and no bytes remain.
      bb.rewind();
      return bb;
   }
}

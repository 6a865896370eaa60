/*
 * Turns the split text fields of a CAM record in the first layout into a CamMessage through the
 * DFCREATOR parser.
 */
package com.synetec.coreutils.dataflash.camera;

import com.synetec.coreutils.dataflash.events.CamMessage;
import com.synetec.coreutils.dataflash.events.MessageParser;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;

public class CamRecordParserV1 {
    
    public static final String ID = "CAM";
    
    /**
     * Field 0 passes through unparsed and the second CamMessage argument is fixed at 0. Position
     * reads fields 1, 2 and 4, skipping field 3. Attitude reads fields 6, 5 and 7 in that order.
     * The flag is true only when field 8 parses to the integer 1.
     */
    public static final MessageParser<CamMessage> DFCREATOR = strList -> new CamMessage(strList[0],0,
                                                                                        new Position(Double.parseDouble(strList[1]), Double.parseDouble(strList[2]), Double.parseDouble(strList[4])),
                                                                                        new Attitude(Double.parseDouble(strList[6]), Double.parseDouble(strList[5]), Double.parseDouble(strList[7])),
                                                                                        Integer.parseInt(strList[8]) == 1);
}

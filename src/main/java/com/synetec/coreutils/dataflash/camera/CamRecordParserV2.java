/*
 * Turns the split text fields of a CAM record in the second layout into a CamMessage through the
 * DFCREATOR parser.
 */
package com.synetec.coreutils.dataflash.camera;

import com.synetec.coreutils.dataflash.events.CamMessage;
import com.synetec.coreutils.dataflash.events.MessageParser;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;

public class CamRecordParserV2 {
    
    public static final String ID = "CAM";
    
    /**
     * Field 0 is parsed as a long into the second CamMessage argument, and field 1 goes first.
     * Position reads fields 2, 3 and 5, skipping field 4, and Attitude reads fields 6, 7 and 8.
     * Boolean.parseBoolean makes the flag true only for "true" in any letter case, so "1" gives
     * false.
     */
    public static final MessageParser<CamMessage> DFCREATOR = strList -> new CamMessage(strList[1],Long.parseLong(strList[0]),
                                                                                        new Position(Double.parseDouble(strList[2]), Double.parseDouble(strList[3]), Double.parseDouble(strList[5])),
                                                                                        new Attitude(Double.parseDouble(strList[6]), Double.parseDouble(strList[7]), Double.parseDouble(strList[8])),
                                                                                        Boolean.parseBoolean(strList[9]));
    
}

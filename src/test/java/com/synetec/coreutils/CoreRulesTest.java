/*
 * Pins down four small utilities: numeric version comparison, most-significant-bit-first bit
 * reading with Exp-Golomb codes, reading the tail of a text file, and distance and bearing on a
 * sphere.
 */
package com.synetec.coreutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class CoreRulesTest {

    @Test
    public void versionsCompareLevelByLevelAsNumbers() {
        assertTrue(VersionUtils.of("1.9.0").isLowerThan("1.10"));
        assertTrue(VersionUtils.of("03.02.10.00").isAtLeast("3.2.10"));
        assertFalse(VersionUtils.of("3.2.9.99").isAtLeast("03.02.10.00"));
        assertFalse(VersionUtils.of("1.2-b06").isValid());
    }

    @Test
    public void bitsReadMsbFirstWithExpGolombCodes() {
        // 010 011 00100 00101 | 00111 1 10
        BitReader reader = new BitReader(new byte[]{0x4C, (byte) 0x85, 0x3E});
        assertEquals(1, reader.readSignedExpGolomb());
        assertEquals(-1, reader.readSignedExpGolomb());
        assertEquals(2, reader.readSignedExpGolomb());
        assertEquals(-2, reader.readSignedExpGolomb());
        assertEquals(6, reader.readUnsignedExpGolomb());
        assertTrue(reader.readBoolean());
        assertEquals(2, reader.readBits(2));
    }

    @Test
    public void lastLinesOfACrlfFile() throws Exception {
        File file = File.createTempFile("lines", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "a\r\nb\r\nc\r\n".getBytes(StandardCharsets.US_ASCII));
        // Only the last two lines come back, each with its CRLF, and the final terminator does not
        // count as an empty line of its own.
        assertEquals("b\r\nc\r\n", FileUtils.readLastLines(2, file));
    }

    @Test
    public void geoDistanceAndBearingOnTheSphere() {
        // one degree along the equator on a 6371 km sphere
        assertEquals(111194.93, GeoMath.haversineDistance(0, 0, 0, 1), 0.01);
        assertEquals(90.0, GeoMath.bearing(0, 0, 0, 1), 1e-9);
        // Bearings are signed: due west comes back as −90 rather than 270, and due north along a
        // meridian as 0.
        assertEquals(-90.0, GeoMath.bearing(0, 0, 0, -1), 1e-9);
        assertEquals(0.0, GeoMath.bearing(47, 8, 48, 8), 1e-9);
    }
}

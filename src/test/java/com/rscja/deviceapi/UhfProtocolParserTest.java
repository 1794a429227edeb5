/*
 * Checks the list decoders, the single-record decoder and the select-mask builder against
 * hand-built hex payloads. In every list payload shown, the first two bytes are the index and the
 * next byte matches the record count; after that come length-prefixed records. Short, empty and
 * overrunning inputs are all covered.
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.uhf.frame.DataFrame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class UhfProtocolParserTest {

    /**
     * Index 0102 (258) and count 02 come first. Record 1D is 29 bytes: PC 3000, a 12-byte EPC, the
     * 12-byte TID, RSSI FC18 and antenna 01. Record 0D is 13 bytes: PC 2000, an 8-byte EPC, RSSI
     * FE0C and antenna 02, which leaves no room for a TID.
     */
    private static final String TWO_TAGS = "0102021D3000E2000017220A0123456789ABE280110520007123456789ABFC1801"
            + "0D20001122334455667788FE0C02";
    private static final String TID = "E280110520007123456789AB";

    /**
     * parseInt yields 0 to 255 and the cast keeps the low eight bits, so FC becomes -4; an odd
     * trailing digit is dropped.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        return b;
    }

    private static DataFrame frame(int cmd, String data) {
        DataFrame f = new DataFrame();
        f.cmd = cmd;
        f.data = hex(data);
        return f;
    }

    @Test
    public void parseEpcTidUserListDecodesEachTag() {
        ArrayList<UHFTAGInfo> tags = UhfProtocolParser.parseEpcTidUserList(hex(TWO_TAGS));
        assertEquals(2, tags.size());
        UHFTAGInfo first = tags.get(0);
        assertEquals(258, first.getIndex());
        assertEquals(258, first.getRemain());
        assertEquals("3000", first.getPc());
        assertEquals("E2000017220A0123456789AB", first.getEPC());
        assertEquals(TID, first.getTid());
        assertEquals("-99.90", first.getRssi());
        assertEquals("1", first.getAnt());
        UHFTAGInfo second = tags.get(1);
        assertEquals("1122334455667788", second.getEPC());
        assertNull(second.getTid());
        assertEquals("-49.90", second.getRssi());
        assertEquals("2", second.getAnt());
    }

    @Test
    public void parseEpcListKeepsEachRecordAsEpc() {
        // After index 0005 and count 02 come the raw records 03 AABBCC and 02 DDEE; these records
        // have no PC word, so every byte becomes EPC.
        ArrayList<UHFTAGInfo> tags = UhfProtocolParser.parseEpcList(hex("00050203AABBCC02DDEE"));
        assertEquals(2, tags.size());
        assertEquals("AABBCC", tags.get(0).getEPC());
        assertArrayEquals(hex("DDEE"), tags.get(1).getEpcBytes());
        assertEquals(5, tags.get(1).getIndex());
        assertEquals(5, tags.get(1).getRemain());
    }

    @Test
    public void parseResponseTagsSkipsLeadingByteUnderE3() {
        // Index 0007 and count 01 are followed by a 7-byte record: PC 0800, EPC AABB, RSSI FE0C
        // and antenna 02. Under 0xe3 the prefixed 99 must be skipped, while under 0x01 the list is
        // read from its first byte.
        String list = "000701070800AABBFE0C02";
        UHFTAGInfo tag = UhfProtocolParser.parseResponseTags(frame(0xe3, "99" + list)).get(0);
        assertEquals(7, tag.getIndex());
        assertEquals(0, tag.getRemain());
        assertEquals("AABB", tag.getEPC());
        assertEquals("2", tag.getAnt());
        assertEquals("AABB", UhfProtocolParser.parseResponseTags(frame(0x01, list)).get(0).getEPC());
    }

    @Test
    public void parseTagInfoWithLockResultReadsUserThenRssiAndAntenna() {
        // With the flag true, the last byte becomes the antenna and the two bytes before it the
        // RSSI, so user data is whatever lies between the TID and those three bytes.
        UHFTAGInfo tag = UhfProtocolParser.parseTagInfo(hex("0800AABB" + TID + "1234FC1803"), true);
        assertEquals("AABB", tag.getEPC());
        assertEquals(TID, tag.getTid());
        assertArrayEquals(hex(TID), tag.getTidBytes());
        assertEquals("1234", tag.getUser());
        assertArrayEquals(hex("1234"), tag.getUserBytes());
        assertEquals("-99.90", tag.getRssi());
        assertEquals("3", tag.getAnt());
    }

    @Test
    public void parseTagInfoWithoutLockResultTakesLastTwoBytesAsRssi() {
        // With the flag false, the final two bytes are the RSSI, so user still resolves to 1234
        // and the antenna stays null.
        UHFTAGInfo tag = UhfProtocolParser.parseTagInfo(hex("0800AABB" + TID + "1234FC18"), false);
        assertEquals("1234", tag.getUser());
        assertEquals("-99.90", tag.getRssi());
        assertNull(tag.getAnt());
    }

    @Test
    public void parseTagInfoRejectsEmptyAndShortRecords() {
        assertThrows(IllegalArgumentException.class, () -> UhfProtocolParser.parseTagInfo(null, false));
        assertThrows(IllegalArgumentException.class, () -> UhfProtocolParser.parseTagInfo(new byte[0], false));
        // A record holding only the two PC bytes yields null instead of throwing.
        assertNull(UhfProtocolParser.parseTagInfo(hex("3000"), false));
    }

    @Test
    public void rssiOutsideRangeIsNotAvailable() {
        assertEquals("N/A", UhfProtocolParser.parseTagInfo(hex("0800AABBFFFF"), false).getRssi());
        assertEquals("N/A", UhfProtocolParser.parseTagInfo(hex("0800AABB0000"), false).getRssi());
    }

    @Test
    public void shortPayloadsGiveNullOrAnIndexOnlyTag() {
        // With fewer than two bytes there is no index, so the result is null. Exactly the index,
        // or the index plus one byte, gives a single tag with only the index set. Under 0xe3,
        // 990102 behaves like 0102.
        assertNull(UhfProtocolParser.parseEpcTidUserList(null));
        assertNull(UhfProtocolParser.parseEpcList(hex("01")));
        assertNull(UhfProtocolParser.parseResponseTags(frame(0xe3, "01")));
        assertEquals(258, UhfProtocolParser.parseEpcTidUserList(hex("010203")).get(0).getIndex());
        assertEquals(258, UhfProtocolParser.parseEpcList(hex("0102")).get(0).getIndex());
        UHFTAGInfo tag = UhfProtocolParser.parseResponseTags(frame(0xe3, "990102")).get(0);
        assertEquals(258, tag.getIndex());
        assertNull(tag.getEPC());
    }

    @Test
    public void tagListKeepsDecodedTagsAndReturnsNullWhenNoneDecode() {
        // A two-byte record is skipped; a record that runs past the buffer ends the list.
        ArrayList<UHFTAGInfo> tags = UhfProtocolParser.parseEpcTidUserList(hex("0001030230000408009999" + "09AA"));
        // The payload is index 0001 and count 03, then record 02 3000, record 04 08009999 (EPC
        // 9999), then length 09 with only one byte left.
        assertEquals(1, tags.size());
        assertEquals("9999", tags.get(0).getEPC());
        assertEquals(1, UhfProtocolParser.parseEpcList(hex("00010202AABB09CC")).size());
        // A five-byte payload whose count is 00 decodes nothing and gives null, unlike the
        // index-only tag a three-byte payload produces.
        assertNull(UhfProtocolParser.parseEpcTidUserList(hex("0001000000")));
        // Under 0x01 nothing is skipped, so the record length 02 overruns the single byte 30.
        assertNull(UhfProtocolParser.parseResponseTags(frame(0x01, "0001010230")));
    }

    @Test
    public void buildSelectMaskSetsBitsForEachValueAndBank() {
        // Each expected mask is three bytes as six hex digits and depends on both the values and
        // the bank; a repeated 16 is accepted, and 7 under 0x40 sets no bit.
        assertEquals("000800", UhfProtocolParser.buildSelectMask(new ArrayList<Integer>(Arrays.asList(80)), 0x20));
        assertEquals("0C0F03", UhfProtocolParser.buildSelectMask(new ArrayList<Integer>(Arrays.asList(80, 16, 16)), 0x30));
        assertEquals("008020", UhfProtocolParser.buildSelectMask(new ArrayList<Integer>(Arrays.asList(48)), 0x10));
        assertEquals("033044", UhfProtocolParser.buildSelectMask(new ArrayList<Integer>(Arrays.asList(64, 32)), 0x40));
        assertEquals("000000", UhfProtocolParser.buildSelectMask(new ArrayList<Integer>(Arrays.asList(7)), 0x40));
    }

    @Test
    public void buildSelectMaskRejectsEmptyListAndUnknownBank() {
        assertThrows(IllegalArgumentException.class, () -> UhfProtocolParser.buildSelectMask(null, 0x10));
        assertThrows(IllegalArgumentException.class,
                () -> UhfProtocolParser.buildSelectMask(new ArrayList<Integer>(), 0x10));
        assertThrows(IllegalArgumentException.class, () -> UhfProtocolParser.buildSelectMask(new ArrayList<Integer>(Arrays.asList(80)), 0x50));
    }
}

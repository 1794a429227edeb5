/*
 * Decodes reader response frames into lists of UHFTAGInfo and builds a six-digit hex select mask.
 * All three list parsers read the same layout: a two-byte big-endian index, a record count byte,
 * then records that each start with one length byte. parseEpcTidUserList and parseResponseTags
 * hand each record to parseTagInfo. parseTagInfo splits a record into PC, EPC, optional TID and
 * user data, RSSI and antenna. Every method is static and keeps no state between calls; the only
 * shared fields control debug logging.
 */
package com.rscja.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.uhf.frame.DataFrame;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class UhfProtocolParser {

    private static String logTag = "UHFProtocolParseBase";
    /**
     * Only the short no-tag branches of the list parsers log, and only when this is true.
     */
    private static boolean debugEnabled = false;

    public static ArrayList<UHFTAGInfo> parseEpcTidUserList(byte[] data) {
        ArrayList<UHFTAGInfo> uhftagInfos;
        UHFTAGInfo tag;
        // Fewer than two bytes cannot hold the index, so null is returned rather than an empty
        // list.
        if (data == null || data.length <= 1) {
           return null;
        }
        // Two to four bytes carry only the big-endian index, for example 0x01 0x2C gives 300,
        // returned as a single tag with no other fields set.
        if (data.length < 5) {// no tag
            int index = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
            uhftagInfos = new ArrayList<UHFTAGInfo>();
            tag = new UHFTAGInfo();
            tag.setIndex(index);
            uhftagInfos.add(tag);
            if(debugEnabled)
                Log.d(logTag, "parseReadTagDataEPC_TID_USER==> " + StringUtility.bytes2HexString(data));
            return uhftagInfos;
        } else { // has tag
            uhftagInfos = new ArrayList<UHFTAGInfo>();
            int index = (data[0] & 0xff) << 8;
            index = index | (data[1] & 0xff);
            int startAddr = 3;
            int endAddr;
            // From here the index is in bytes 0 and 1, the record count is in byte 2, and records
            // start at byte 3.
            int tagCount = data[2] & 0xff;
            for (int i = 0; i < tagCount; i++) {
                // The left operand reads the length byte before the increment shows, so endAddr is
                // the length plus the first data position; a length byte of 3 at position 3 gives
                // a record of bytes 4 to 6 and endAddr 7.
                endAddr = (data[startAddr++] & 0xff) + startAddr;
                // A record that runs past the buffer ends parsing, and records already read are
                // kept.
                if (endAddr > data.length)
                    break;
                byte[] tagDatas = Arrays.copyOfRange(data, startAddr, endAddr);
                tag = tagDatas.length == 0 ? null : parseTagInfo(tagDatas, false);
                // Empty records, and those of one or two bytes for which parseTagInfo returns null,
                // are skipped.
                if (tag != null) {
                    // Here the index is stored as both remain and index; parseResponseTags sets
                    // only index.
                    tag.setRemain(index);
                    tag.setIndex(index);
                    uhftagInfos.add(tag);
                }
                startAddr = endAddr;
                // Parsing stops early if the buffer ends before tagCount records have been read.
                if (startAddr >= data.length)
                    break;
            }
            // A frame whose records all fail to parse yields null, not an empty list.
            if (uhftagInfos.size() > 0)
                return uhftagInfos;
        }
        return null;
    }

    public static ArrayList<UHFTAGInfo> parseEpcList(byte[] data) {
        ArrayList<UHFTAGInfo> uhftagInfos;
        UHFTAGInfo tag;
        if (data == null || data.length <= 1) {
            return null;
        }
        if (data.length < 5) {// no tag
            int index = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
            uhftagInfos = new ArrayList<UHFTAGInfo>();
            tag = new UHFTAGInfo();
            tag.setIndex(index);
            uhftagInfos.add(tag);
            if(debugEnabled)
                Log.d(logTag, "parseReadTagData_EPC==> " + StringUtility.bytes2HexString(data));
            return uhftagInfos;
        } else { // has tag
            uhftagInfos = new ArrayList<UHFTAGInfo>();
            int index = (data[0] & 0xff) << 8;
            index = index | (data[1] & 0xff);
            int startAddr = 3;
            int endAddr;
            int tagCount = data[2] & 0xff;
            byte[] tagDatas;
            for (int i = 0; i < tagCount; i++) {
                // Unlike the other parsers, the whole record becomes the EPC with no PC, TID or
                // RSSI split, and zero-length records are still added.
                tag = new UHFTAGInfo();
                tag.setTimestamp(System.currentTimeMillis());
                tag.setRemain(index);
                tag.setIndex(index);
                startAddr++;
                // This is the same arithmetic as the other parsers with the increment done first:
                // endAddr is the length byte plus the position just after it.
                endAddr = (data[startAddr - 1] & 0xff) + startAddr;
                if (endAddr > data.length)
                    break;
                tagDatas = Arrays.copyOfRange(data, startAddr, endAddr);
                tag.setEpcBytes(tagDatas);
                if(tag.getEpcBytes() != null)
                    tag.setEPC(StringUtility.bytes2HexString2(tag.getEpcBytes(), tag.getEpcBytes().length));
                uhftagInfos.add(tag);
                startAddr = endAddr;
                if (startAddr >= data.length)
                    break;
            }
            if (uhftagInfos.size() > 0)
                return uhftagInfos;
        }
        return null;
    }

    public static ArrayList<UHFTAGInfo> parseResponseTags(DataFrame response) {

        ArrayList<UHFTAGInfo> uhftagInfos;
        UHFTAGInfo tag;
        // Under cmd 0xe3 the data has one extra leading byte, so one more byte is needed before an
        // index can be read.
        if( response == null || response.data == null || response.data.length <= (response.cmd == 0xe3 ? 2 : 1)){
            return null;
        }
        if (response.data.length < 5) {// no tag
            int index = ((response.data[0] & 0xff) << 8) | (response.data[1] & 0xff);
            if(response.cmd == 0xe3){
                // With cmd 0xe3 the index sits one byte later, in bytes 1 and 2.
                index = ((response.data[1] & 0xff) << 8) | (response.data[2] & 0xff);
            }
            uhftagInfos = new ArrayList<UHFTAGInfo>();
            tag = new UHFTAGInfo();
            tag.setIndex(index);
            uhftagInfos.add(tag);
            if(debugEnabled)
                Log.d(logTag, "parseReadTagDataEPC_TID_USER==> " + StringUtility.bytes2HexString(response.data));
            return uhftagInfos;
        } else { // has tag
            uhftagInfos = new ArrayList<UHFTAGInfo>();
            // offset is added to every position to skip that extra byte under cmd 0xe3.
            int offset = 0;
            if(response.cmd == 0xe3){
                offset = 1;
            }
            int index = (response.data[offset] & 0xff) << 8;
            index = index | (response.data[1 + offset] & 0xff);
            int startAddr = 3 + offset;
            int endAddr;
            int tagCount = response.data[2 + offset] & 0xff;
            for (int i = 0; i < tagCount; i++) {
                endAddr = (response.data[startAddr++] & 0xff) + startAddr;
                if (endAddr > response.data.length)
                    break;
                byte[] tagDatas = Arrays.copyOfRange(response.data, startAddr, endAddr);
                tag = tagDatas.length == 0 ? null : parseTagInfo(tagDatas, false);
                if (tag != null) {
                    // Only index is set here; remain is left untouched.
                    tag.setIndex(index);
                    uhftagInfos.add(tag);
                }
                startAddr = endAddr;
                if (startAddr >= response.data.length)
                    break;
            }
            if (uhftagInfos.size() > 0)
                return uhftagInfos;
        }

        return null;
    }

    public static UHFTAGInfo parseTagInfo(byte[] tagData, boolean lockResult) {
        // Null or empty input is treated as a caller error, while one or two bytes counts as no
        // tag.
        if (tagData == null || tagData.length == 0)
            throw new IllegalArgumentException();
        if (tagData.length < 3) {
            return null;
        }
        UHFTAGInfo info = new UHFTAGInfo();
        info.setTimestamp(System.currentTimeMillis());

        int length 		= 0;

        //pc
        byte[] value 	= null;
        int pcLength 	= 2;
        length 			= length + pcLength;
        value 			= Arrays.copyOfRange(tagData, 0, length);

        byte pcHigh 		= value[0];
        info.setPc(StringUtility.bytes2HexString2(value, value.length));

        //EPC
        int epcLen 		= (pcHigh & 0xff)  >> 3;
        // The top five bits of the first PC byte give the EPC length in 16-bit words; PC 0x3000
        // gives 0x30 >> 3 = 6 words, so 12 EPC bytes follow the PC.
        int epcLength 	= epcLen * 2;
        length 			= pcLength;
        // If tagData is shorter than the declared EPC, copyOfRange pads with zero bytes, and the
        // later length checks then find no TID or RSSI.
        value 			= Arrays.copyOfRange(tagData, length, pcLength + epcLength);
        length 			= length + epcLength;

        String epc 		= StringUtility.bytes2HexString2(value, value.length);

        info.setEpcBytes(value);
        info.setEPC(epc);

        // An EPC that converts to null or empty text is stored as an empty string.
        if(epc == null || epc.isEmpty()){
            info.setEPC("");
        }

        value 			= null;
        byte[] rssiValue = null;
        byte[] antValue = null;
        //TID
        int tidLength 	= 12;
        // A TID is read only when twelve bytes remain after the EPC; otherwise the bytes after the
        // EPC are read as RSSI and antenna.
        if(tagData.length >= length + tidLength){
            value 			= Arrays.copyOfRange(tagData, length, length + tidLength);
            length 			= length + tidLength;
            info.setTid(StringUtility.bytes2HexString2(value, value.length));
            info.setTidBytes(value);

            //USER
            if(tagData.length - 3 > length){//还有USER、RSSI、ANT
                // More than three bytes after the TID means user data is present. The user data
                // takes all but the trailing two bytes, or three when lockResult is true. The
                // trailing bytes hold the RSSI and, with lockResult, the antenna.
                int userLength	= (lockResult ? 3 : 2);
                value   		= Arrays.copyOfRange(tagData, length, tagData.length - userLength);
                length 			= length + value.length;
                info.setUserBytes(value);
                info.setUser(StringUtility.bytes2HexString2(value, value.length));

                // This holds whenever reached, since the user slice ended userLength bytes before
                // the end; the antenna byte is therefore found only when userLength is 3.
                if(tagData.length >= length + userLength) {
                    //rssi
                    int rssiLength = 2;
                    rssiValue = Arrays.copyOfRange(tagData, length, length + rssiLength);
                    length = length + rssiLength;
                    //ant
                    if(tagData.length >= length + 1) {
                        antValue = Arrays.copyOfRange(tagData, length, length + 1);
                    }
                }
            }else{
                //rssi
                int rssiLength = 2;
                // With zero to three bytes after the TID, two bytes give the RSSI and a third
                // gives the antenna.
                if(tagData.length >= length + rssiLength) {
                    rssiValue = Arrays.copyOfRange(tagData, length, length + rssiLength);
                    length = length + rssiLength;
                    //ant
                    if(tagData.length >= length + 1) {
                        antValue = Arrays.copyOfRange(tagData, length, length + 1);
                    }
                }
            }
        }else {
            //rssi
            int rssiLength = 2;
            // Without a TID, the same trailing RSSI and antenna layout follows the EPC directly.
            if(tagData.length >= length + rssiLength) {
                rssiValue = Arrays.copyOfRange(tagData, length, length + rssiLength);
                length = length + rssiLength;
                //ant
                if(tagData.length >= length + 1) {
                    antValue = Arrays.copyOfRange(tagData, length, length + 1);
                }
            }
        }

        //rssi
        if(rssiValue != null) {
            // The hex text of the two RSSI bytes is parsed in base 16, subtracted from 65535 and
            // divided by ten; bytes FC 18 give 64536, so r is 99.9 and the stored string is
            // -99.90.
            int rssi = Integer.parseInt(StringUtility.bytes2HexString2(rssiValue, rssiValue.length), 16);
            String strRssi = "N/A";
            float r = (65535 - rssi) / 10f;
            // Values outside 0 < r < 200 are reported as N/A, including 0xFFFF, which gives 0.
            if( r < 200 && r > 0f) {
                DecimalFormat df = new DecimalFormat("##0.00");
                strRssi = "-" + df.format(r);
            }
            info.setRssi(strRssi);
        }

        //ant
        if(antValue != null){
            // The antenna byte is read unsigned and stored as decimal text, so 0x81 gives 129.
            info.setAnt((antValue[0] & 0xff) + "");
        }

        return info;
    }

    // Builds a 6-digit upper-case hex mask from the given address values and bank.
    public static String buildSelectMask(ArrayList<Integer> listEpcAddressMask, int bank) {
        // An empty list, or a bank other than 0x10, 0x20, 0x30 or 0x40, is rejected with
        // IllegalArgumentException.
        if (listEpcAddressMask == null || listEpcAddressMask.size() == 0)
            throw new IllegalArgumentException();
        if (bank != 0x10 && bank != 0x20 && bank != 0x30 && bank != 0x40)
            throw new IllegalArgumentException();

        int mask = 0;
        for (int v : listEpcAddressMask) {
            // Each of the values 80, 64, 48, 32 and 16 sets its own bank-independent high bit.
            // Bank 0x10 adds one low bit, bank 0x40 adds a different pair, bank 0x30 sets the
            // union of both, and bank 0x20 adds nothing. Other values are ignored, and duplicates
            // change nothing because bits are ORed.
            switch (v) {
                case 80:
                    if (bank == 0x10) {
                        mask |= 0x0002;
                    } else if (bank == 0x30) {
                        mask |= 0x0002;
                        mask |= 0x0400 | 0x0001;
                    } else if (bank == 0x40) {
                        mask |= 0x0400 | 0x0001;
                    }

                    mask |= 0x0800;
                    break;
                case 64:
                    if (bank == 0x10) {
                        mask |= 0x0008;
                    } else if (bank == 0x30) {
                        mask |= 0x0008;
                        mask |= 0x1000 | 0x0004;
                    } else if (bank == 0x40) {
                        mask |= 0x1000 | 0x0004;
                    }

                    mask |= 0x2000;
                    break;
                case 48:
                    if (bank == 0x10) {
                        mask |= 0x0020;
                    } else if (bank == 0x30) {
                        mask |= 0x0020 | 0x0010;
                        mask |= 0x4000;
                    } else if (bank == 0x40) {
                        mask |= 0x0010 | 0x4000;
                    }

                    mask |= 0x8000;
                    break;
                case 32:
                    if (bank == 0x10) {
                        mask |= 0x0080;
                    } else if (bank == 0x30) {
                        mask |= 0x0080 | 0x0040;
                        mask |= 0x10000;
                    } else if (bank == 0x40) {
                        mask |= 0x0040 | 0x10000;
                    }

                    mask |= 0x20000;
                    break;
                case 16:
                    if (bank == 0x10) {
                        mask |= 0x0200;
                    } else if (bank == 0x30) {
                        mask |= 0x0200 | 0x0100;
                        mask |= 0x40000;
                    } else if (bank == 0x40) {
                        mask |= 0x0100 | 0x40000;
                    }

                    mask |= 0x80000;
                    break;
            }
        }

        // The largest reachable mask is 0xFFFFF, so the string is at most five digits and is
        // always left-padded to six; [80] with bank 0x10 gives 0x802, returned as 000802, and only
        // unsupported values give 000000.
        String maskStr = Integer.toHexString(mask).toUpperCase();
        if(maskStr.length() != 6){
            maskStr = "000000".substring(maskStr.length()) + maskStr;
        }

        return maskStr;
    }
}

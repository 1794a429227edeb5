/*
 * Converts a hex string from the command line into bytes, two digits per byte, passes them to the
 * tag-list parser, and prints one line per decoded tag, or a single message when the parser
 * returns null.
 */
import com.rscja.deviceapi.UhfProtocolParser;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;

/**
 * Decodes a tag-list payload given as hex and prints each tag. Run after the build:
 * java -cp target/classes examples/ParseTags.java 0102021D3000...
 */
public class ParseTags {

    public static void main(String[] args) {
        String hex = args[0];
        // The length is rounded down by the division, so the last digit of an odd-length argument
        // is dropped.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        ArrayList<UHFTAGInfo> tags = UhfProtocolParser.parseEpcTidUserList(data);
        if (tags == null) {
            System.out.println("no tags");
            return;
        }
        for (UHFTAGInfo tag : tags) {
            System.out.println("index=" + tag.getIndex() + " EPC=" + tag.getEPC() + " TID=" + tag.getTid()
                    + " USER=" + tag.getUser() + " RSSI=" + tag.getRssi() + " ANT=" + tag.getAnt());
        }
    }
}

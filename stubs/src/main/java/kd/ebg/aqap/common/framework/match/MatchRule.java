// Stand-in for the host platform: receipt numbers, the same for the same account, date and row text.
package kd.ebg.aqap.common.framework.match;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MatchRule {
    private static final MatchRule instance = new MatchRule();

    public static MatchRule getInstance() { return instance; }

    public String getReceiptNo(String accNo, String date, String text) {
        String key = accNo + "|" + date + "|" + text;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}

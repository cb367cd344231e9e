// Stand-in for the host platform: the bank login, customer and bank parameters of the current request.
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

public class RequestContext {
    private final String bankLoginID;
    private final String customID;
    private final Map<String, String> bankParameters = new HashMap<>();

    public RequestContext(String bankLoginID, String customID) {
        this.bankLoginID = bankLoginID;
        this.customID = customID;
    }

    public String getBankLoginID() { return bankLoginID; }
    public String getCustomID() { return customID; }
    public Map<String, String> getBankParameters() { return bankParameters; }
}

// Stand-in for the host platform: reads a stored key's plain form, "<version>:<Base64 data>", or the
// Base64 data alone for version 0.
package kd.ebg.egf.common.framework.security.manage;

public class AESCipherSecurity {
    public CipherInfo getCipherInfo(String data) {
        int colon = data.indexOf(':');
        if (colon < 0) {
            return new CipherInfo(0, data);
        }
        return new CipherInfo(Integer.parseInt(data.substring(0, colon)), data.substring(colon + 1));
    }
}

// Stand-in for the host platform: the key store keeps its content in plain form here, so nothing is left
// to decrypt and the bytes come back as they are.
package kd.ebg.egf.common.utils;

public class DesUtil {
    public static byte[] decryptProxyCert(byte[] bytes, String customID, int cipherVersion, String certID) {
        return bytes;
    }
}

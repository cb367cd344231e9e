// Stand-in for the host platform: the key store, by key type, bank login ID and customer ID.
package kd.ebg.aqap.common.model.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.aqap.common.model.CertInfo;

public class UserCertRepository {
    private final Map<String, CertInfo> certs = new ConcurrentHashMap<>();

    public void save(String type, String bankLoginID, CertInfo certInfo) {
        certs.put(type + "|" + bankLoginID + "|" + certInfo.getCustomID(), certInfo);
    }

    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String type, String bankLoginID, String customID) {
        return certs.get(type + "|" + bankLoginID + "|" + customID);
    }
}

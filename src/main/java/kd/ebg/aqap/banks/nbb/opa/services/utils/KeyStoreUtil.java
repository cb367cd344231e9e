/*
 * Loads the merchant private key and the open-platform public key, which are stored as
 * certificates for the current bank login and customer, and returns each as a string. Both public
 * methods follow the same path. They look up the cert record by its kind and fail with a localized
 * configuration message if it is absent. They then unwrap the stored content into cipher info and
 * Base64-decode it, decrypt it with the record's IDs, and convert the bytes to text. Both read the
 * request context, so one must be in place when they are called.
 */
package kd.ebg.aqap.banks.nbb.opa.services.utils;

import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class KeyStoreUtil {

    public static String getCustomerPK()  {

        UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);

        // The first argument selects the kind of cert; the bank login and customer IDs that key
        // the lookup come from the request context.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                "customer_pri_key",
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getRequestContext().getCustomID());

        if (certInfo == null) {
            // A missing private key stops the request with a message saying where to configure it.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("商户私钥必填，请在”查询与支付“-”银企连接配置“-”银企连接通道配置“-”网银登录配置“内配置开放商户私钥，再提交查询。", "KeyStoreUtil_2", "ebg-aqap-banks-nbb-opa"));
        }

        CipherInfo cipherInfo = KeyStoreUtil.getCipherInfo(certInfo.getFileContent());

        // Decryption takes the decoded bytes, the cipher version found in the stored content, and
        // the record's customer ID and cert ID.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());

        return KeyStoreUtil.getKey(fileContent);
    }

    /**
     * Same path as getCustomerPK, but it looks up the open-platform public key under its own cert
     * kind and error message.
     */
    public static String getPubKey() {
        UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);

        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                "open_pub_key",
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getRequestContext().getCustomID());

        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("开放平台公钥必填，请在”查询与支付“-”银企连接配置“-”银企连接通道配置“-”网银登录配置“内配置开放平台公钥，再提交查询。", "KeyStoreUtil_3", "ebg-aqap-banks-nbb-opa"));
        }

        CipherInfo cipherInfo = KeyStoreUtil.getCipherInfo(certInfo.getFileContent());

        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());

        return KeyStoreUtil.getKey(fileContent);
    }

    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 content is decoded with the JDK Base64 decoder, which throws on characters
        // outside the alphabet; any other version is decoded with Commons Codec, which skips such
        // characters instead.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    private static String getKey(byte[] fileContent) {
        //byte[]转字符串
        return StringUtils.byteToString(fileContent);
    }
}

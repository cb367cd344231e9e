package kd.ebg.aqap.banks.nbb.opa;

import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * Per-account settings of the bank login.
 */
public class BankBusinessConfig {

    /**
     * The corpCode set for this one account, under the bank parameter "corpCode_" + accNo; empty
     * when none is set, so that the bank parameter "corpCode" applies.
     */
    public static String getCode(String accNo) {
        String code = RequestContextUtils.getBankParameterValue("corpCode_" + accNo);
        return code == null ? "" : code;
    }
}

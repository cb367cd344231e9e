// Stand-in for the host platform: the base of a detail service.
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.common.AbstractBankImpl;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;

public abstract class AbstractDetailImpl extends AbstractBankImpl {
    public abstract String pack(BankDetailRequest request);
    public abstract EBBankDetailResponse parse(BankDetailRequest request, String response);
}

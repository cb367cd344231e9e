// Stand-in for the host platform: the base of a balance service.
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.common.AbstractBankImpl;

public abstract class AbstractBalanceImpl extends AbstractBankImpl {
    public abstract int limit();
    public abstract EBBankBalanceResponse doBiz(BankBalanceRequest request);
    public abstract String pack(BankBalanceRequest request);
    public abstract EBBankBalanceResponse parse(BankBalanceRequest request, String response);
}

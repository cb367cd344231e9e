// Stand-in for the host platform: the today batch balance service.
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

public interface ITodayBatchBalance {
    EBBankBalanceResponse batchBalance(BankBalanceRequest request);
}

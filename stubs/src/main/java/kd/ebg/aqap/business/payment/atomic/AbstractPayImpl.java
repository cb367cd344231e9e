// Stand-in for the host platform: the base of a payment service.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

public abstract class AbstractPayImpl implements IPay {
    public abstract int getBatchSize();
    public abstract String pack(BankPayRequest request);
    public abstract EBBankPayResponse parse(BankPayRequest request, String response);
}

// Stand-in for the host platform: what every payment service has: the payment, query and routing ones.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public interface IPayService {
    EBBankPayResponse doBiz(BankPayRequest request);
    boolean match(PaymentInfo paymentInfo);
    String getDeveloper();
    String getBizCode();
    String getBizDesc();
}

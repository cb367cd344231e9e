// Stand-in for the host platform: a payment request: the payer account and its payments.
package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.business.common.RequestHeader;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankPayRequest {
    private final RequestHeader header;
    private final BankAcnt acnt;
    private final List<PaymentInfo> paymentInfos;

    public BankPayRequest(RequestHeader header, BankAcnt acnt, List<PaymentInfo> paymentInfos) {
        this.header = header;
        this.acnt = acnt;
        this.paymentInfos = paymentInfos;
    }

    public RequestHeader getHeader() { return header; }
    public BankAcnt getAcnt() { return acnt; }
    public List<PaymentInfo> getPaymentInfos() { return paymentInfos; }
}

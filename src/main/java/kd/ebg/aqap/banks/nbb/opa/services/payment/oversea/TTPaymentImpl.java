/*
 * Sends overseas remittances through the per-payment loop inherited from SinglePaymentImpl,
 * changing only the endpoint, the description, the match and the Data node. The inherited doBiz
 * splits getBizCode on "/" into service and method, so the code must keep that two-part form.
 * Results are read by QryTTPayImpl.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.oversea;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.payment.single.SinglePaymentImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Sends an overseas (TT) payment as a remittance, one request per payment, as SinglePaymentImpl
 * sends a transfer. Final status is left to QryTTPayImpl.
 */
public class TTPaymentImpl extends SinglePaymentImpl {

    @Override
    public String getBizCode() {
        return "overseaRemit/remit";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("境外汇款", "TTPaymentImpl_1", "ebg-aqap-banks-nbb-opa");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Mirrors PretreatmentImpl routing: every overseas payment.
        return "pay_for_overseaPay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryTTPayImpl.class;
    }

    /**
     * Unlike SinglePaymentImpl's node, this one carries the currency and the payee's address,
     * SWIFT code and country, and has no corpCode or payee bank name. A payment without an
     * explanation gets a fixed localized purpose. An empty SWIFT code is still sent; the bank's
     * refusal then leaves the payment unknown at submission.
     */
    @Override
    protected JSONObject packData(BankPayRequest bankPayRequest, PaymentInfo info) {
        JSONObject data = new JSONObject();
        data.put("custId", RequestContextUtils.getBankParameterValue("custId"));
        data.put("serialNo", info.getBankDetailSeqID());
        data.put("payAcc", info.getAccNo());
        data.put("curCode", info.getCurrency());
        data.put("amt", info.getAmount());
        data.put("rcvAcc", info.getIncomeAccNo());
        data.put("rcvName", info.getIncomeAccName());
        data.put("rcvAddr", info.getIncomeAddress());
        data.put("rcvBankCode", info.getIncomeSwiftCode());
        data.put("rcvCountry", info.getIncomeCountry());
        data.put("purpose", StringUtils.isEmpty(info.getExplanation()) ? ResManager.loadKDString("境外汇款", "TTPaymentImpl_0", "ebg-aqap-banks-nbb-opa") : info.getExplanation());
        return data;
    }
}

package kd.ebg.aqap.banks.nbb.opa.services.payment.oversea;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.payment.single.QrySinglePayImpl;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Asks the bank for the result of each remittance sent by TTPaymentImpl, as QrySinglePayImpl does
 * for transfers.
 */
public class QryTTPayImpl extends QrySinglePayImpl {

    @Override
    public String getBizCode() {
        return "overseaRemit/queryRemitResult";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("境外汇款查询", "QryTTPayImpl_0", "ebg-aqap-banks-nbb-opa");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay_for_overseaPay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}

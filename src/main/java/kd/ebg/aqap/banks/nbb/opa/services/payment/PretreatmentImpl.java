/*
 * Chooses which payment implementation handles a payment, based on its sub-business type and item
 * count, and records that choice on the payment. Salary payments and multi-item ordinary payments
 * go to the batch implementation. A one-item ordinary payment goes to the single implementation,
 * and overseas payments go to the telegraphic-transfer implementation. Any other type is rejected.
 * appendData runs this selection first and then sets the pay route trace.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.payment.batch.BatchPaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.oversea.TTPaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.single.SinglePaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {


    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // Salary is tested first, so a salary payment goes to the batch implementation whatever
        // its total count.
        if (isPay_for_salary(paymentInfo)) {
            setImplClassName(
                    paymentInfo,
                    BatchPaymentImpl.class.getName()
            );
        } else if (isPay(paymentInfo)) {
            // Only a count of exactly one picks the single implementation; any other count, e.g. 3
            // or 0, falls to the batch branch.
            if (paymentInfo.getTotalCount() == 1) {
                setImplClassName(
                        paymentInfo,
                        SinglePaymentImpl.class.getName()
                );
            } else {
                setImplClassName(
                        paymentInfo,
                        BatchPaymentImpl.class.getName()
                );
            }
        }else if (isPay_for_overseaPay(paymentInfo)) {
            setImplClassName(
                paymentInfo,
                TTPaymentImpl.class.getName()
            );
        } else {
            // Any sub-business type outside the three checks stops pretreatment with a service
            // exception carrying a localized message.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持的业务类型", "PretreatmentImpl_0", "ebg-aqap-banks-nbb-opa"));
        }
        return busiImplInfo;
    }


    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Accepts every payment without inspecting it.
        return true;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {

        // Selection runs before the route trace, and the returned info object is not used here.
        getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);

    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }


}

// Stand-in for the host platform: the base of payment routing: reads a payment's sub-business type, sets
// the class that pays it and the trace of the route taken.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;

public abstract class PretreatmentTrace {
    protected boolean isPay_for_salary(PaymentInfo paymentInfo) { return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()); }
    protected boolean isPay(PaymentInfo paymentInfo) { return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()); }
    protected boolean isPay_for_overseaPay(PaymentInfo paymentInfo) { return "pay_for_overseaPay".equalsIgnoreCase(paymentInfo.getSubBizType()); }

    protected void setImplClassName(PaymentInfo paymentInfo, String implClassName) {
        paymentInfo.setImplClassName(implClassName);
    }

    protected void setPayRouteTrace(PaymentInfo paymentInfo) {
        paymentInfo.setPayRouteTrace(getClass().getName() + " -> " + paymentInfo.getImplClassName());
    }
}

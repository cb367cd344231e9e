// Stand-in for the host platform: the routing that names the class that pays a payment.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;

public interface IPretreat extends IPayService {
    BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo);
    void appendData(PaymentInfo paymentInfo);
}

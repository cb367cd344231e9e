// Stand-in for the host platform: a service that pays, naming the class that asks for its result.
package kd.ebg.aqap.business.payment.atomic;

public interface IPay extends IPayService {
    Class<? extends IQueryPay> defaultQueryClass();
}

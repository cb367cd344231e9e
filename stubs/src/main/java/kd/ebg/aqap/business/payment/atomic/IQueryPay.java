// Stand-in for the host platform: a service that asks the bank for payments' results.
package kd.ebg.aqap.business.payment.atomic;

public interface IQueryPay extends IPayService {
}

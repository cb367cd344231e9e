// Stand-in for the host platform: the states of a payment.
package kd.ebg.aqap.common.entity.biz.status;

public enum PaymentState {
    SUBMITED, UNKNOWN, SUCCESS, FAIL
}

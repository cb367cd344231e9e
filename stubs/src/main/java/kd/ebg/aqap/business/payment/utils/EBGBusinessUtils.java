// Stand-in for the host platform: sets a payment's state with its messages.
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {
    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String reportMsg, String bankResponseCode, String bankResponseMsg) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, state, reportMsg, bankResponseCode, bankResponseMsg);
        }
    }

    public static void setPaymentState(PaymentInfo paymentInfo, PaymentState state, String reportMsg, String bankResponseCode, String bankResponseMsg) {
        paymentInfo.setPaymentState(state);
        paymentInfo.setReportMsg(reportMsg);
        paymentInfo.setBankResponseCode(bankResponseCode);
        paymentInfo.setBankResponseMsg(bankResponseMsg);
    }
}

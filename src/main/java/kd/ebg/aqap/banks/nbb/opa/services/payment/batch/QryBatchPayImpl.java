/*
 * Queries the bank once for a whole batch and gives each payment the result of its own row. The
 * first payment's batch serial number identifies the batch. If the reply's retCode is not "0000",
 * every payment is marked unknown with that code. Otherwise the transferDtls rows are checked,
 * indexed by dtlSerialNo and matched to each payment's detail serial number. The static
 * setPaymentState maps a bank status to a PaymentState; QrySinglePayImpl calls it too, so single
 * and batch queries read statuses alike.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Asks the bank for the result of a batch sent by BatchPaymentImpl and gives each payment its
 * state by its detail serial number.
 */
public class QryBatchPayImpl implements IQueryPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QryBatchPayImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "batchTransfer/queryBatchTransferResult";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量支付查询", "QryBatchPayImpl_0", "ebg-aqap-banks-nbb-opa");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Matches salary payments of any size and plain payments of more than one item; a plain
        // payment of exactly one item matches QrySinglePayImpl instead.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) || ("pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.getTotalCount() > 1);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String ret;
        try {
            NBBUtil.initSdk(bankPayRequest.getHeader().getCustomerID());
            JSONObject reqJson = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId", RequestContextUtils.getBankParameterValue("custId"));
            // Only the first payment's batch serial number is sent, so every payment of the
            // request is answered from that one batch. An empty list fails here and leaves as a
            // service exception.
            data.put("batchSerialNo", paymentInfos.get(0).getBankBatchSeqId());
            reqJson.put("Data", data);
            ret = NBBUtil.send("batchTransfer", "queryBatchTransferResult", reqJson.toJSONString(), getBizDesc());
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        JSONObject retData = JSONObject.parseObject(ret).getJSONObject("Data");
        String code = retData.getString("retCode");
        // The batch as a whole was not answered: its payments stay unknown.
        if (!"0000".equalsIgnoreCase(code)) {
            // The retCodeMap text for the code is preferred; the bank's retMsg is used only when
            // the map lacks the code.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", code, NBBUtil.retCodeMap.getOrDefault(code, retData.getString("retMsg")));
            return new EBBankPayResponse(paymentInfos);
        }
        JSONArray dtls = retData.getJSONArray("transferDtls");
        // A missing or empty array throws here, so an accepted answer with no rows is an error
        // rather than a set of unknowns.
        NBBUtil.checkDTL(dtls);
        Map<String, JSONObject> dtlMap = new HashMap<>(16);
        for (int i = 0; i < dtls.size(); i++) {
            // If two rows share a dtlSerialNo, the later row wins.
            dtlMap.put(dtls.getJSONObject(i).getString("dtlSerialNo"), dtls.getJSONObject(i));
        }
        for (PaymentInfo info : paymentInfos) {
            // A payment with no matching row gets an empty object, so its status and errMsg are
            // both null.
            JSONObject dtl = dtlMap.getOrDefault(info.getBankDetailSeqID(), new JSONObject());
            setPaymentState(info, dtl.getString("status"), dtl.getString("errMsg"));
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Gives a payment the state of the bank's status: "0" paid, "-3", "-2" and "-1" failed, any
     * other status of NBBUtil.statusMap not yet final, and one the map does not know unknown. The
     * bank's errMsg is the message, or else the status's text in the map.
     */
    public static void setPaymentState(PaymentInfo info, String status, String errMsg) {
        // A non-empty errMsg wins; otherwise the map's text for the status is used, which is null
        // for a status the map lacks.
        String msg = StringUtils.isNotEmpty(errMsg) ? errMsg : NBBUtil.statusMap.get(status);
        PaymentState state;
        // String.valueOf turns a null status into "null", so a missing status reaches the default
        // branch instead of throwing.
        switch (String.valueOf(status)) {
            case "0":
                state = PaymentState.SUCCESS;
                break;
            case "-3":
            case "-2":
            case "-1":
                state = PaymentState.FAIL;
                break;
            default:
                // Example: a status in statusMap other than 0, -1, -2 or -3 gives SUBMITED,
                // meaning not yet final; a status absent from the map gives UNKNOWN.
                state = NBBUtil.statusMap.containsKey(status) ? PaymentState.SUBMITED : PaymentState.UNKNOWN;
        }
        // The bank's status is recorded as the response code, with msg in both message places.
        EBGBusinessUtils.setPaymentState(info, state, msg, status, msg);
    }
}

/*
 * Sends each payment of the request as its own transfer and records only whether the bank accepted
 * it: "0000" gives SUBMITED and any other code UNKNOWN. The final result is left to the query
 * class. doBiz does the whole exchange itself and does not call pack or parse. packData builds the
 * Data node and is the hook TTPaymentImpl overrides. getBizCode, split on "/", names the endpoint
 * the same way in both classes.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.single;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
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
 * Sends a plain payment of one item as a single transfer, one request per payment, its detail
 * serial number as the serialNo. Final status is left to QrySinglePayImpl.
 */
public class SinglePaymentImpl extends AbstractPayImpl implements IPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SinglePaymentImpl.class);

    @Override
    public int getBatchSize() {
        // One payment per request, in line with match accepting only a plain payment of one item.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "transfer/singleTransfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔支付", "SinglePaymentImpl_1", "ebg-aqap-banks-nbb-opa");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Mirrors PretreatmentImpl routing: plain pay with exactly one item.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.getTotalCount() == 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QrySinglePayImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Index 0 is the service and index 1 the method, so an overriding getBizCode must keep the
        // "service/method" form.
        String[] bizCode = getBizCode().split("/");
        for (PaymentInfo paymentInfo : paymentInfos) {
            String ret;
            try {
                NBBUtil.initSdk(bankPayRequest.getHeader().getCustomerID());
                JSONObject reqJson = new JSONObject();
                // The Data node comes from packData, so a subclass changes the request body
                // without touching this loop.
                reqJson.put("Data", packData(bankPayRequest, paymentInfo));
                ret = NBBUtil.send(bizCode[0], bizCode[1], reqJson.toJSONString(), getBizDesc());
            } catch (Exception e) {
                logger.error(e.getMessage());
                // A transport failure aborts the loop. Earlier payments keep the state already
                // set, and later ones are left as they were.
                throw EBExceiptionUtil.serviceException(e);
            }
            JSONObject retData = JSONObject.parseObject(ret).getJSONObject("Data");
            String code = retData.getString("retCode");
            String msg = retData.getString("retMsg");
            // As in BatchPaymentImpl: "0000" marks the payment submitted, any other code leaves it
            // unknown with the bank's code and message.
            if ("0000".equalsIgnoreCase(code)) {
                // An accepted payment keeps the bank's retMsg with an empty code; a refused one
                // below carries the code and its mapped text instead.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, msg, "", "");
            } else {
                // Unknown rather than failed: a refusal here does not prove the bank will not pay,
                // and the query class settles it.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", code, NBBUtil.retCodeMap.getOrDefault(code, msg));
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * The request's Data node for one payment.
     */
    protected JSONObject packData(BankPayRequest bankPayRequest, PaymentInfo info) {
        // The account's own corpCode comes first. getCode returns "" rather than null, so this
        // test covers both unset and empty, and then the login-wide parameter applies. Example:
        // with no corpCode_A1 and corpCode set to CORP, the node for account A1 carries CORP.
        String corpCode = BankBusinessConfig.getCode(bankPayRequest.getAcnt().getAccNo());
        if (StringUtils.isEmpty(corpCode)) {//账号未配置时取银行参数
            corpCode = RequestContextUtils.getBankParameterValue("corpCode");
        }
        JSONObject data = new JSONObject();
        data.put("custId", RequestContextUtils.getBankParameterValue("custId"));
        // serialNo is the detail serial number, the same key QrySinglePayImpl queries by, so both
        // must use the same value.
        data.put("serialNo", info.getBankDetailSeqID());
        data.put("payAcc", info.getAccNo());
        data.put("rcvAcc", info.getIncomeAccNo());
        data.put("rcvName", info.getIncomeAccName());
        data.put("rcvBank", info.getIncomeBankName());
        data.put("corpCode", corpCode);
        data.put("amt", info.getAmount());
        // An empty explanation is replaced by a fixed localized purpose text.
        data.put("purpose", StringUtils.isEmpty(info.getExplanation()) ? ResManager.loadKDString("单笔转账", "SinglePaymentImpl_0", "ebg-aqap-banks-nbb-opa") : info.getExplanation());
        return data;
    }
}

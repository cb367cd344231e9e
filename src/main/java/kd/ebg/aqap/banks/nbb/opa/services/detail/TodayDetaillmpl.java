/*
 * Reads one account's transaction details and returns every row from every page in one response.
 * The request carries no date range, only the customer id, the account, the page size, the page
 * number and queryType. detail resets the inherited paging state and loops one page per pass. Each
 * pass checks the return code and advances the page only on a full page of 1000 or more rows. It
 * maps each row to a DetailInfo and gives repeated receipt numbers a counter suffix. Any failure,
 * whether in the call, the code or one row, ends the query with a service exception.
 */
package kd.ebg.aqap.banks.nbb.opa.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;

public class TodayDetaillmpl extends AbstractDetailImpl implements IDetail {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayDetaillmpl.class);

    /**
     * Sent unchanged as queryType with each page request.
     */
    private static final String QUERYTYPE = "0";
    /**
     * The page size, sent as text. The row count check below uses the literal 1000, so the two
     * must stay equal.
     */
    private static final String LIMIT = "1000";
    /**
     * Compared ignoring case against retCode. Any other value, null included, fails the query.
     */
    private static final String SUCCESS = "0000";

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        try {
            // The SDK is set up for the request's customer before anything is sent.
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            List<DetailInfo> result = new ArrayList<>(16);
            String custId = RequestContextUtils.getBankParameterValue("custId");

            // Paging state is held on the object, so each call starts again from page 1.
            setLastPage(false);
            setCurrentPage(1);
            // The counter map spans all pages, so duplicate suffixes count across the whole query.
            Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);
            do {
                // Every pass is taken as final unless the row count check below clears the flag.
                setLastPage(true);
                JSONObject reqJson = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("custId", custId);
                JSONArray acnt = new JSONArray();
                // Only the request's single account is queried.
                acnt.add(request.getAcnt().getAccNo());
                data.put("bankAccList", acnt);
                data.put("pageSize", LIMIT);
                data.put("currentPage", getCurrentPage());
                data.put("queryType", QUERYTYPE);
                reqJson.put("Data", data);
                // The response text must parse as JSON with a "Data" object. A missing object
                // throws and is wrapped below.
                String ret = NBBUtil.send("accInfo", "queryAccDetail", reqJson.toJSONString(), this.getBizDesc());

                JSONObject retJson = JSONObject.parseObject(ret);
                JSONObject retData = retJson.getJSONObject("Data");
                //获取返回码和返回信息
                String code = retData.getString("retCode");
                String msg = retData.getString("retMsg");
                if (!SUCCESS.equalsIgnoreCase(code)) {
                    // The whole response is logged before the bank's message becomes the exception
                    // text.
                    logger.error(retJson.toJSONString());
                    throw EBExceiptionUtil
                            .serviceException(String.format(ResManager.loadKDString("查询明细失败，银行返回信息：%s",
                                    "TodayDetaillmpl_0", "ebg-aqap-banks-nbb-opa", new Object[0]), msg));
                }

                JSONArray details = retData.getJSONArray("list");

                // More pages are requested only while a page holds 1000 rows or more, and the loop
                // ends on the first shorter page. A missing list throws and is wrapped by the
                // outer catch.
                if (details.size() >= 1000) {
                    setLastPage(false);
                    setCurrentPage(Integer.parseInt(getCurrentPage()) + 1);
                }
                //解析列表,存入detailinfo
                for (int i = 0; i < details.size(); i++) {
                    // A row that throws while parsing is logged and fails the whole call, so that no
                    // transaction goes missing.
                    try {
                        DetailInfo detailInfo = new DetailInfo();
                        JSONObject detail = details.getJSONObject(i);
                        // Absent fields read as null. A null amt or transTime throws, while bal is
                        // handled leniently below.
                        String bankAcc = detail.getString("bankAcc");
                        String accName = detail.getString("accName");
                        String oppAccName = detail.getString("oppAccName");
                        String oppAccNo = detail.getString("oppAccNo");
                        String amt = detail.getString("amt");
                        String bal = detail.getString("bal"); // 余额
                        String transTime = detail.getString("transTime");
                        String cdSignName = detail.getString("cdSignName");
                        String curCode = detail.getString("curCode");
                        String uses = detail.getString("uses");
                        String voucherNo = detail.getString("voucherNo");
                        String serialId = detail.getString("serialId");
                        detailInfo.setAccNo(bankAcc);
                        detailInfo.setAccName(accName);
                        detailInfo.setOppAccNo(oppAccNo);
                        detailInfo.setOppAccName(oppAccName);

                        try {
                            // A missing or non-numeric bal only logs, and the balance stays unset.
                            detailInfo.setBalance(new BigDecimal(bal));
                        } catch (Exception e) {
                            logger.error("余额为空");
                        }
                        // A cdSignName equal to the localized "收" books amt as credit with a zero
                        // debit. Every other value, null included, books it as debit. Example: amt
                        // "80.50" without "收" gives debit 80.50 and credit 0.
                        if (ResManager.loadKDString("收", "TodayDetaillmpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]).equalsIgnoreCase(cdSignName)) {
                            detailInfo.setCreditAmount(new BigDecimal(amt));
                            detailInfo.setDebitAmount(BigDecimal.ZERO);
                        } else {
                            detailInfo.setDebitAmount(new BigDecimal(amt));
                            detailInfo.setCreditAmount(BigDecimal.ZERO);
                        }
                        detailInfo.setCurrency(curCode);
                        // transTime must match yyyy-MM-dd HH:mm:ss exactly. Its date feeds both
                        // the transaction date and the receipt number rule.
                        LocalDateTime tTime = LocalDateTime.parse(transTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                        LocalDate tDate = tTime.toLocalDate();
                        detailInfo.setTransDate(tDate);
                        detailInfo.setTransTime(tTime);
                        detailInfo.setReceiptNo(voucherNo);
                        detailInfo.setExplanation(uses);
                        // The same purpose text fills both the explanation and the use field.
                        detailInfo.setUseCN(uses);
                        detailInfo.setUniqueSeq(serialId);

                        // The put changes the response row itself, and that row is stored as the
                        // detail's JSON.
                        detail.put("serialId",serialId);
                        //生成mockid,防止回单号重复
                        String receiptNo = MatchRule.getInstance().getReceiptNo(request.getAcnt().getAccNo(), LocalDateUtil.formatDate(tDate), detail.toJSONString());
                        if (countMap.containsKey(receiptNo)) {
                            // A repeated receipt number increments its count and gets it appended
                            // with four-digit padding. Example: the third occurrence of a value
                            // becomes value-0002.
                            int count = countMap.get(receiptNo);
                            countMap.put(receiptNo, ++count);
                            receiptNo += "-" + String.format("%04d", count);
                        } else {
                            // The first occurrence keeps the plain value, with a stored count of
                            // 0.
                            countMap.put(receiptNo, 0);
                        }
                        detailInfo.setReceiptNo(receiptNo);
                        // The stored JSON is the response row after the serialId put.
                        detailInfo.setJsonMap(detail.toJSONString());

                        result.add(detailInfo);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                        throw EBExceiptionUtil.serviceException(e);
                    }
                }

            } while (!isLastPage());
            // Rows from all pages are returned in page order and then row order.
            return new EBBankDetailResponse(result);
        } catch (Exception e) {
            // This catch logs at error level and wraps every exception, including service
            // exceptions raised above.
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Building and parsing happen inside detail; this returns null.
     */
    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String response) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This code matches the service and method passed to NBBUtil.send.
        return "accInfo/queryAccDetail";
    }

    @Override
    public String getBizDesc() {
        // This localized description is also sent with each page request through NBBUtil.send.
        return ResManager.loadKDString("当日明细", "TodayDetaillmpl_2", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }
}

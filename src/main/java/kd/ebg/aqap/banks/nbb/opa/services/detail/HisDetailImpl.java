/*
 * Reads one account's transaction history for a date range and returns every row from every page
 * in a single response. Each request asks for one page of up to 1000 rows. hisDetail resets the
 * inherited paging state and then loops. Each pass sends a request for the current page and checks
 * the return code. It advances the page only when the page is full, and turns each row into a
 * DetailInfo. A counter map kept for the whole call makes repeated receipt numbers unique. A
 * failure in the bank call, the return code or any single row ends the query with a service
 * exception.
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
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;

public class HisDetailImpl extends AbstractDetailImpl implements IHisDetail {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisDetailImpl.class);

    /**
     * The success return code, compared ignoring case. Any other code, including a missing one,
     * fails the query.
     */
    private static final String SUCCESS = "0000";
    /**
     * Sent unchanged as queryType on every page request.
     */
    private static final String QUERYTYPE = "0";
    /**
     * The page size, sent to the bank as text. The row count check below uses the literal 1000, so
     * both values must change together.
     */
    private static final String LIMIT = "1000";


    /**
     * 查询历史明细
     *
     * @param request request中有账户信息和时间范围
     * @return 银行响应报文对象
     */
    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        try {
            // The SDK is set up for the request's customer before the first page is sent.
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            List<DetailInfo> result = new ArrayList<>(16);
            String custId = RequestContextUtils.getBankParameterValue("custId");
            // Both dates are sent as yyyy-MM-dd, and the same range goes out with every page.
            String startDate = request.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            String endDate = request.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

            // Paging state lives on the object, so it is reset to page 1 at the start of every
            // call.
            setLastPage(false);
            setCurrentPage(1);
            // The duplicate counter spans all pages, so suffix numbering runs on across pages.
            Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);
            do {
                // Each pass starts as the last page. Only the row count check below can request
                // another page.
                setLastPage(true);
                JSONObject reqJson = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("custId", custId);
                JSONArray acnt = new JSONArray();
                // Only the request's single account is queried.
                acnt.add(request.getAcnt().getAccNo());
                data.put("bankAccList", acnt);
                data.put("beginDate", startDate);
                data.put("endDate", endDate);
                data.put("pageSize", LIMIT);
                data.put("currentPage", getCurrentPage());
                data.put("queryType", QUERYTYPE);
                reqJson.put("Data", data);

                // The raw response text is parsed as JSON and must carry a "Data" object holding
                // the code, the message and the row list.
                String ret = NBBUtil.send("accInfo", "queryAccDetail", reqJson.toJSONString(), this.getBizDesc());
                JSONObject retJson = JSONObject.parseObject(ret);
                JSONObject retData = retJson.getJSONObject("Data");
                //获取返回码和返回信息
                String code = retData.getString("retCode");
                String msg = retData.getString("retMsg");

                if (!SUCCESS.equalsIgnoreCase(code)) {
                    // The full response is logged before the bank's message becomes an exception.
                    // The outer catch wraps that exception again.
                    logger.error(retJson.toJSONString());
                    throw EBExceiptionUtil
                        .serviceException(String.format(ResManager.loadKDString("查询明细失败，银行返回信息：%s。", "HisDetailImpl_0", "ebg-aqap-banks-nbb-opa", new Object[0]), msg));
                }

                JSONArray details = retData.getJSONArray("list");

                // Another page is requested whenever this page holds 1000 rows or more. The loop
                // stops on the first page with fewer rows. A missing list throws, and the outer
                // catch turns this into a service exception.
                if (details.size() >= 1000) {
                    setLastPage(false);
                    setCurrentPage(Integer.parseInt(getCurrentPage()) + 1);
                }

                //解析列表,存入detailinfo
                for (int i = 0; i < details.size(); i++) {
                    // A row that fails to parse, for example a bad amt or transTime, is logged and
                    // fails the whole query, so that no transaction goes missing.
                    try {
                        DetailInfo detailInfo = new DetailInfo();
                        JSONObject detail = details.getJSONObject(i);
                        // Missing fields come back as null. A null amt or transTime then throws,
                        // while a null bal is tolerated below.
                        String bankAcc = detail.getString("bankAcc");
                        String accName = detail.getString("accName");
                        String oppAccName = detail.getString("oppAccName");
                        String oppAccNo = detail.getString("oppAccNo");
                        String amt = detail.getString("amt");
                        String bal = detail.getString("bal");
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
                            // A missing or non-numeric bal is logged and leaves the balance unset
                            // rather than failing the row.
                            detailInfo.setBalance(new BigDecimal(bal));
                        } catch (Exception e) {
                            logger.error("余额为空");
                        }
                        // The direction comes from matching cdSignName against the localized "收".
                        // A match books amt as credit with a zero debit. Any other value, null
                        // included, books it as debit. Example: amt "150.00" with "收" gives credit
                        // 150.00 and debit 0.
                        if (ResManager.loadKDString("收", "", "ebg-aqap-banks-nbb-opa", new Object[0]).equalsIgnoreCase(cdSignName)) {
                            detailInfo.setCreditAmount(new BigDecimal(amt));
                            detailInfo.setDebitAmount(BigDecimal.ZERO);
                        } else {
                            detailInfo.setDebitAmount(new BigDecimal(amt));
                            detailInfo.setCreditAmount(BigDecimal.ZERO);
                        }
                        detailInfo.setCurrency(curCode);
                        // transTime must match yyyy-MM-dd HH:mm:ss exactly. Its date part sets the
                        // transaction date and is also passed to the receipt number rule.
                        LocalDateTime tTime = LocalDateTime.parse(transTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                        LocalDate tDate = tTime.toLocalDate();
                        detailInfo.setTransDate(tDate);
                        detailInfo.setTransTime(tTime);
                        // This voucher number is replaced below by the generated receipt number.
                        detailInfo.setReceiptNo(voucherNo);
                        detailInfo.setExplanation(uses);
                        detailInfo.setUniqueSeq(serialId);

                        // The put changes the response row itself, and that row is stored as the
                        // detail's JSON.
                        detail.put("serialId",serialId);
                        //生成mockid,防止回单号重复
                        String receiptNo = MatchRule.getInstance().getReceiptNo(request.getAcnt().getAccNo(), LocalDateUtil.formatDate(tDate), detail.toJSONString());
                        // Repeated receipt numbers in the query get a counter suffix. The first keeps
                        // the plain value and stores 0, the second becomes value-0001, and the
                        // third becomes value-0002.
                        if (countMap.containsKey(receiptNo)) {
                            // Each later repeat increments the stored count and appends it, padded
                            // to four digits.
                            int count = countMap.get(receiptNo);
                            countMap.put(receiptNo, ++count);
                            receiptNo += "-" + String.format("%04d", count);
                        } else {
                            countMap.put(receiptNo, 0);
                        }
                        detailInfo.setReceiptNo(receiptNo);
                        // The stored JSON is the response row itself, after the serialId put.
                        detailInfo.setJsonMap(detail.toJSONString());
                        result.add(detailInfo);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                        throw EBExceiptionUtil.serviceException(e);
                    }
                }
            } while (!isLastPage());

            // Rows from all pages come back together, in page order and then row order.
            return new EBBankDetailResponse(result);
        } catch (Exception e) {
            // This catch logs at info level and wraps every exception again, including the service
            // exceptions raised inside.
            logger.info(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Building and parsing happen inside hisDetail; this returns null.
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
        // This code matches the service and method names passed to NBBUtil.send.
        return "accInfo/queryAccDetail";
    }

    @Override
    public String getBizDesc() {
        // This localized description is also passed to NBBUtil.send for each page request.
        return ResManager.loadKDString("历史明细", "HisDetailImpl_2", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }
}

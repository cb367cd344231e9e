/*
 * Fetches account balances from the bank one page at a time and merges them into one response.
 * batchBalance resets the inherited paging state to page 1 and then calls doBiz in a loop. Each
 * doBiz call sends one page request and converts the returned rows to BalanceInfo. Only on a full
 * 20-row page does it advance the page number and clear the last-page flag. A failure on any page
 * discards the pages already gathered.
 */
package kd.ebg.aqap.banks.nbb.opa.services.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance, IHisBatchBalance {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    /**
     * Returns a fixed 1000. This value is separate from the 20-row page size that doBiz sends.
     */
    @Override
    public int limit() {
        return 1000;
    }

    /**
     * Example: a bank holding 45 matching accounts answers pages 1, 2 and 3 with 20, 20 and 5
     * rows. doBiz runs three times and the merged list has 45 entries. Any exception, including
     * the service exceptions doBiz throws, is wrapped again as a service exception.
     */
    @Override
    public EBBankBalanceResponse batchBalance(BankBalanceRequest request) {
        List<BalanceInfo> balances = new ArrayList<>(16);
        // The paging state lives on the object, so it is reset before each batch. A previous call
        // may have left a later page number and a true last-page flag.
        setCurrentPage("1");
        setLastPage(false);
        try {
            do {
                EBBankBalanceResponse response = this.doBiz(request);
                if (CollectionUtil.isNotEmpty(response.getBalances())) {
                    balances.addAll(response.getBalances());
                }
            } while (!isLastPage());
            return new EBBankBalanceResponse(balances);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        // Each call assumes it is the last page. Only a full page below clears this. An empty list
        // or a short page ends the loop, and an error code fails the query.
        setLastPage(true);
        String currentPage = getCurrentPage();
        // The stored page is read as text and parsed, so it must hold a plain integer.
        int pageNum = Integer.parseInt(currentPage);

        String ret;
        try {
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            JSONObject reqJson = new JSONObject();
            // custId comes from the bank parameters of the current request context and is sent
            // with every page.
            String custId = RequestContextUtils.getBankParameterValue("custId");
            String startDate = request.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            String endDate = request.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

            List<BankAcnt> bankAcntList = request.getBankAcntList();
            JSONObject data = new JSONObject();
            data.put("custId", custId);

            JSONArray acnt = new JSONArray();
            // All accounts of the request go into one query, as a JSON array of account numbers.
            for (BankAcnt account : bankAcntList) {
                acnt.add(account.getAccNo());
            }
            data.put("bankAccList", acnt);
            data.put("beginDate", startDate);
            data.put("endDate", endDate);
            data.put("pageSize", "20");
            data.put("currentPage", currentPage);
            reqJson.put("Data", data);
            ret = NBBUtil.send("accInfo", "queryAccount", reqJson.toJSONString(), this.getBizDesc());
        } catch (Exception e) {
            logger.info(e.getMessage());
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行请求出现异常。", "BalanceImpl_0", "ebg-aqap-banks-nbb-opa", new Object[0]), e);
        }

        List<BalanceInfo> balances = new ArrayList<>(16);
        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");
        //获取返回码和返回信息
        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");
        // A non-"0000" code fails the whole query with the bank's message.
        if (!"0000".equalsIgnoreCase(code)) {
            logger.info("查询余额银行返回错误{}", msg);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败，银行返回信息：%s。", "BalanceImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]), msg));
        }
        //解析列表,存入账户信息
        JSONArray accountList = retData.getJSONArray("list");
        if (CollectionUtil.isEmpty(accountList)) {
            return new EBBankBalanceResponse(balances);
        }
        // 页数+1
        if (accountList.size() == 20) {
            // The row count must equal the pageSize of 20 sent above. If either value changes
            // alone, paging stops after the first page.
            setLastPage(false);
            // Example: a full page 2 stores 3, which the next doBiz call sends as currentPage.
            setCurrentPage(pageNum + 1);
        }
        for (int i = 0; i < accountList.size(); i++) {
            JSONObject acc = accountList.getJSONObject(i);
            String accNo = acc.getString("bankAcc");
            String bal = acc.getString("bal");
            String availBal = acc.getString("availBal");
            String lastTime = acc.getString("lastTime");
            String curCode = acc.getString("curCode");
            // lastTime must match the pattern exactly. A missing or differently formatted value
            // throws, and so does a missing or non-numeric bal. Either one fails the whole batch
            // through batchBalance's catch.
            LocalDateTime updateTime = LocalDateTime.parse(lastTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

            BalanceInfo balanceInfo = new BalanceInfo();
            balanceInfo.setCurrentBalance(new BigDecimal(bal));
            balanceInfo.setBalanceDateTime(updateTime);
            // The available balance is optional. An empty or missing value leaves it unset instead
            // of failing the row.
            if (StringUtils.isNotEmpty(availBal)) {
                balanceInfo.setAvailableBalance(new BigDecimal(availBal));
            }
            // The row gets a new account object that carries only the number from the response,
            // not the request's account.
            BankAcnt bankAcnt = new BankAcnt();
            bankAcnt.setAccNo(accNo);
            balanceInfo.setBankAcnt(bankAcnt);
            balanceInfo.setBankCurrency(curCode);
            balances.add(balanceInfo);
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String response) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "tmsReport/queryAccount";
    }

    @Override
    public String getBizDesc() {
        // This localized text is also passed to NBBUtil.send as the description of each page
        // request.
        return ResManager.loadKDString("账户信息查询接口。", "BalanceImpl_2", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }
}

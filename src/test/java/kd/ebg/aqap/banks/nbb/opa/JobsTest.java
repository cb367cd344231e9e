/*
 * Runs every job end to end against a BankServer built in each test. start gives the server its
 * accounts and rows and fills the request context with appId, ip, custId and corpCode, plus two
 * keys in UserCertRepository. The tests then call the real service classes. Payments go through
 * submit, which routes them with PretreatmentImpl and calls the class it names. submitAndQuery
 * then requires every item to be SUBMITED and runs that class's default query class on the same
 * request. errorPaths changes the context's custId partway through.
 */
package kd.ebg.aqap.banks.nbb.opa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bank.BankServer;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.ebg.aqap.banks.nbb.opa.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.nbb.opa.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.nbb.opa.services.detail.TodayDetaillmpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.common.RequestHeader;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;

/** Each job from its start, through the bank server stand-in on a free loopback port. */
class JobsTest {

    private static final RequestHeader HEADER = new RequestHeader("customer");
    private static final LocalDate TODAY = LocalDate.now();
    private BankServer server;

    @AfterEach
    void stop() {
        // Every test calls start first, so server is set when this runs.
        server.stop();
    }

    @Test
    void balancesOfTheBanksAccountsComeBackOverTwoPages() throws Exception {
        start(21, List.of(), "C1");
        List<BankAcnt> asked = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            // Every sixth i asks for an X account the bank lacks; the others ask for A(i - i/6).
            // Example: i=5 gives A5, i=6 gives X6, i=7 gives A6, i=25 gives A21. The 25 requests
            // hold four X accounts and A1..A21 once each, in order.
            asked.add(acnt(i % 6 == 0 ? "X" + i : "A" + (i - i / 6)));
        }
        List<BalanceInfo> balances = balances(asked);
        // The four X accounts are absent from the result, and A21 comes last.
        assertEquals(21, balances.size());
        assertEquals("A21", balances.get(20).getBankAcnt().getAccNo());
        // Index 2 is A3, the one account start gives in USD.
        BalanceInfo usd = balances.get(2);
        assertEquals(new BigDecimal("1000.00"), usd.getCurrentBalance());
        assertEquals(new BigDecimal("1000.00"), usd.getAvailableBalance());
        assertEquals("USD", usd.getBankCurrency());
        assertNotNull(usd.getBalanceDateTime());
    }

    @Test
    void todaysDetailShowsATransferOnBothAccounts() throws Exception {
        start(2, List.of(), "C1");
        // A1 pays 250.50 to A2. A1's row then shows 1000.00 - 250.50 = 749.50, and A2's shows
        // 1000.00 + 250.50 = 1250.50.
        submitAndQuery(payment("pay", "S1", "A1", "A2", "250.50"));
        DetailInfo debit = today("A1").get(0);
        assertEquals(new BigDecimal("250.50"), debit.getDebitAmount());
        assertEquals(new BigDecimal("749.50"), debit.getBalance());
        assertEquals("A2", debit.getOppAccNo());
        DetailInfo credit = today("A2").get(0);
        assertEquals(new BigDecimal("250.50"), credit.getCreditAmount());
        assertEquals(new BigDecimal("1250.50"), credit.getBalance());
    }

    @Test
    void historicalDetailGivesTheRowsInRangeOverTwoPages() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        rows.add(row("2026-11-04 23:59:59", "out-before"));
        // i % 16 spreads the 1001 rows over the 16 days of the queried range. One row sits a
        // second before the range and one at its first moment after, so only the "in" rows may
        // come back.
        for (int i = 0; i < 1001; i++) {
            rows.add(row(String.format("2026-11-%02d 09:00:00", 5 + i % 16), "in" + i));
        }
        rows.add(row("2026-11-21 00:00:00", "out-after"));
        start(1, rows, "C1");
        List<DetailInfo> details = history(LocalDate.parse("2026-11-05"), LocalDate.parse("2026-11-20"));
        assertEquals(1001, details.size());
        // 1001 distinct receipt numbers, each jsonMap holding an "in" serial, show that no row was
        // lost, repeated or taken from outside the range.
        assertEquals(1001, details.stream().map(DetailInfo::getReceiptNo).distinct().count());
        assertTrue(details.stream().allMatch(d -> d.getJsonMap().contains("\"in")));
    }

    @Test
    void batchPaymentPaysWhatTheFundsCoverAndTheQueryTellsEach() throws Exception {
        start(3, List.of(), "C1");
        // Two items of type pay route to the batch class. A1 holds 1000.00: D1's 300.00 leaves
        // 700.00, too little for D2's 900.00, so D2 fails and the balance stays 700.00.
        List<PaymentInfo> payments = submitAndQuery(payment("pay", "D1", "A1", "A2", "300.00"), payment("pay", "D2", "A1", "A3", "900.00"));
        assertEquals(PaymentState.SUCCESS, payments.get(0).getPaymentState());
        assertEquals(PaymentState.FAIL, payments.get(1).getPaymentState());
        assertEquals("insufficient funds", payments.get(1).getBankResponseMsg());
        assertEquals(new BigDecimal("700.00"), balances(List.of(acnt("A1"))).get(0).getCurrentBalance());
    }

    @Test
    void singlePaymentIsPaid() throws Exception {
        start(2, List.of(), "C1");
        // A single pay item is routed to SinglePaymentImpl, and the payee account is not one of
        // the bank's own.
        PaymentInfo payment = submitAndQuery(payment("pay", "S1", "A1", "OTHER-BANK-1", "10.00")).get(0);
        assertTrue(payment.getImplClassName().endsWith("SinglePaymentImpl"));
        assertEquals(PaymentState.SUCCESS, payment.getPaymentState());
    }

    @Test
    void overseasPaymentIsPaidAndOneWithoutSwiftCodeRefused() throws Exception {
        start(3, List.of(), "C1");
        // The remittance is paid from A3, the USD account, in USD.
        PaymentInfo paid = remittance("T1", "BKCHHKHH");
        assertEquals(PaymentState.SUCCESS, submitAndQuery(paid).get(0).getPaymentState());
        assertTrue(paid.getImplClassName().endsWith("TTPaymentImpl"));
        PaymentInfo refused = remittance("T2", "");
        // This payment is only submitted, not queried. The bank refuses it at submission with
        // 6013, so it stays unknown and its message is the retCodeMap text rather than the bank's
        // retMsg.
        submit(List.of(refused));
        assertEquals(PaymentState.UNKNOWN, refused.getPaymentState());
        assertEquals("6013", refused.getBankResponseCode());
        assertEquals(NBBUtil.retCodeMap.get("6013"), refused.getBankResponseMsg());
    }

    @Test
    void fileUploadGivesAFileNoUnderWhichTheServerHoldsTheBytes(@TempDir Path dir) throws Exception {
        start(1, List.of(), "C1");
        // The content is non-ASCII and compared byte for byte, so any re-encoding on the way would
        // fail the check.
        File file = Files.write(dir.resolve("回单.pdf"), "%PDF-1.4 文件".getBytes(StandardCharsets.UTF_8)).toFile();
        // sendFile is called directly, so the SDK is set up here, as the services do before each
        // send.
        NBBUtil.initSdk("customer");
        String fileNo = JSONObject.parseObject(NBBUtil.sendFile("file", "upload", file, "upload")).getJSONObject("Data").getString("fileNo");
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.file(fileNo));
    }

    @Test
    void errorPaths() throws Exception {
        // A custId the bank does not know: balances and detail refused with the bank's message.
        JSONObject noAmount = row("2026-11-06 09:00:00", "no-amt");
        noAmount.remove("amt");
        // The server knows only custId C1 while the context gets WRONG, so balances and today's
        // detail are refused until custId is put back below. Of the rows, two identical ones fall
        // on one day and the one without amt on the next day.
        start(2, List.of(row("2026-11-05 09:00:00", "same"), row("2026-11-05 09:00:00", "same"), noAmount), "WRONG");
        RuntimeException e = assertThrows(RuntimeException.class, () -> balances(List.of(acnt("A1"))));
        assertTrue(e.getMessage().contains("customer not found"));
        e = assertThrows(RuntimeException.class, () -> today("A1"));
        assertTrue(e.getMessage().contains("customer not found"));

        // Two identical rows on one page: X and X-0001.
        RequestContextUtils.getRequestContext().getBankParameters().put("custId", "C1");
        List<DetailInfo> twins = history(LocalDate.parse("2026-11-05"), LocalDate.parse("2026-11-05"));
        // The second of two identical rows gets the first row's receipt number with "-0001"
        // appended.
        assertEquals(twins.get(0).getReceiptNo() + "-0001", twins.get(1).getReceiptNo());
        // A row without an amount fails the query instead of going missing.
        assertThrows(RuntimeException.class, () -> history(LocalDate.parse("2026-11-06"), LocalDate.parse("2026-11-06")));

        // A batchSerialNo used before: every item unknown with code 2001.
        submit(List.of(payment("pay", "D1", "A1", "A2", "1.00"), payment("pay", "D2", "A1", "A2", "1.00")));
        List<PaymentInfo> again = List.of(payment("pay", "D3", "A1", "A2", "1.00"), payment("pay", "D4", "A1", "A2", "1.00"));
        submit(again);
        assertTrue(again.stream().allMatch(p -> p.getPaymentState() == PaymentState.UNKNOWN && "2001".equals(p.getBankResponseCode())));
    }

    /** Starts the bank with accounts A1..An of 1000.00 each (A3 in USD) and sets the host's context. */
    private void start(int accountCount, List<JSONObject> rows, String custId) throws Exception {
        JSONArray accounts = new JSONArray();
        for (int i = 1; i <= accountCount; i++) {
            accounts.add(new JSONObject().fluentPut("accNo", "A" + i).fluentPut("accName", "Name" + i)
                    .fluentPut("curCode", i == 3 ? "USD" : "CNY").fluentPut("balance", new BigDecimal("1000.00")));
        }
        // The server always has custId C1. The custId argument only sets what the client sends,
        // which lets errorPaths send one the bank does not know.
        server = new BankServer(new JSONObject().fluentPut("appKey", "app-key").fluentPut("custId", "C1")
                .fluentPut("accounts", accounts).fluentPut("rows", rows));
        // Port 0 lets the server pick its port, which is read back through port() for the ip
        // parameter.
        server.start(0);
        RequestContext context = new RequestContext("login", "customer");
        // appId must equal the server's appKey.
        context.getBankParameters().put("appId", "app-key");
        context.getBankParameters().put("ip", "http://127.0.0.1:" + server.port());
        context.getBankParameters().put("custId", custId);
        context.getBankParameters().put("corpCode", "CORP");
        RequestContextUtils.setRequestContext(context);
        // Both keys are saved under the login name, with the same names KeyStoreUtil reads in
        // RulesTest.
        UserCertRepository repository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        repository.save("customer_pri_key", "login", new CertInfo("1", "customer", "cHJpdmF0ZQ=="));
        repository.save("open_pub_key", "login", new CertInfo("2", "customer", "cHVibGlj"));
    }

    private static List<BalanceInfo> balances(List<BankAcnt> accounts) {
        ITodayBatchBalance service = new BalanceImpl();
        return service.batchBalance(new BankBalanceRequest(HEADER, accounts, TODAY, TODAY)).getBalances();
    }

    private static List<DetailInfo> today(String accNo) {
        IDetail service = new TodayDetaillmpl();
        return service.detail(new BankDetailRequest(HEADER, acnt(accNo), TODAY, TODAY)).getDetails();
    }

    private static List<DetailInfo> history(LocalDate from, LocalDate to) {
        IHisDetail service = new HisDetailImpl();
        return service.hisDetail(new BankDetailRequest(HEADER, acnt("A1"), from, to)).getDetails();
    }

    /** As the host: routes each payment, then calls the class it names. */
    private static BankPayRequest submit(List<PaymentInfo> payments) throws Exception {
        for (PaymentInfo payment : payments) {
            // Each item's total count is the list size, so for type pay one item routes as single
            // and two or more as batch.
            payment.setTotalCount(payments.size());
            new PretreatmentImpl().appendData(payment);
        }
        // The whole list goes in one request on the first payment's payer account, and is sent to
        // the class named on the first payment.
        BankPayRequest request = new BankPayRequest(HEADER, acnt(payments.get(0).getAccNo()), payments);
        payService(payments.get(0)).doBiz(request);
        // Submission must give every item some state, whatever the bank answered.
        assertTrue(payments.stream().allMatch(p -> p.getPaymentState() != null));
        return request;
    }

    private static List<PaymentInfo> submitAndQuery(PaymentInfo... payments) throws Exception {
        BankPayRequest request = submit(List.of(payments));
        // The distinct states must be exactly SUBMITED: every item is accepted before the query
        // runs.
        assertEquals(List.of(PaymentState.SUBMITED), request.getPaymentInfos().stream().map(PaymentInfo::getPaymentState).distinct().collect(Collectors.toList()));
        // The query class is built through its no-argument constructor and given the same request,
        // so it updates the same PaymentInfo objects that are returned.
        payService(payments[0]).defaultQueryClass().getDeclaredConstructor().newInstance().doBiz(request);
        return request.getPaymentInfos();
    }

    private static IPay payService(PaymentInfo payment) throws Exception {
        // The routed class must have a public no-argument constructor for this to work.
        return (IPay) Class.forName(payment.getImplClassName()).getDeclaredConstructor().newInstance();
    }

    private static PaymentInfo payment(String subBizType, String seq, String payAcc, String rcvAcc, String amount) {
        PaymentInfo payment = new PaymentInfo();
        payment.setSubBizType(subBizType);
        // The shared batch serial B1 is what makes errorPaths' second batch a repeat.
        payment.setBankBatchSeqId("B1");
        payment.setBankDetailSeqID(seq);
        payment.setAccNo(payAcc);
        payment.setIncomeAccNo(rcvAcc);
        payment.setIncomeAccName("Payee");
        payment.setIncomeBankName("Payee Bank");
        payment.setAmount(new BigDecimal(amount));
        return payment;
    }

    private static PaymentInfo remittance(String seq, String swiftCode) {
        PaymentInfo payment = payment("pay_for_overseaPay", seq, "A3", "HK-778899", "120.00");
        payment.setCurrency("USD");
        payment.setIncomeAddress("1 Queen's Road, Hong Kong");
        payment.setIncomeSwiftCode(swiftCode);
        payment.setIncomeCountry("HK");
        return payment;
    }

    private static JSONObject row(String transTime, String serialId) {
        return new JSONObject().fluentPut("bankAcc", "A1").fluentPut("accName", "Name1").fluentPut("oppAccNo", "B9")
                .fluentPut("oppAccName", "Other").fluentPut("amt", "5.00").fluentPut("bal", "1000.00")
                .fluentPut("transTime", transTime).fluentPut("cdSignName", "收").fluentPut("curCode", "CNY")
                .fluentPut("uses", "fee").fluentPut("voucherNo", "V" + serialId).fluentPut("serialId", serialId);
    }

    private static BankAcnt acnt(String accNo) {
        BankAcnt acnt = new BankAcnt();
        // Only the account number is set; no name or currency is given.
        acnt.setAccNo(accNo);
        return acnt;
    }
}

// The example start: plays the host platform's part and no more. It fills the request context and
// the key store from a settings file (stubs/example.properties), calls the plug-in's classes by
// name through the host's interfaces, and prints what comes back.
// Jobs: balance ACC[,ACC...] [from to] | detail ACC | hisdetail ACC from to | pay payments.json |
// upload FILE; dates are yyyy-MM-dd.
package example;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.common.RequestHeader;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class HostExample {
    private static final String SERVICES = "kd.ebg.aqap.banks.nbb.opa.services.";

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        String bankLoginID = settings.getProperty("bankLoginID");
        String customID = settings.getProperty("customID");
        RequestContext context = new RequestContext(bankLoginID, customID);
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("bank.")) {
                context.getBankParameters().put(name.substring("bank.".length()), settings.getProperty(name));
            }
        }
        RequestContextUtils.setRequestContext(context);
        UserCertRepository repository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        String[][] keys = {{"customer_pri_key", "privateKey"}, {"open_pub_key", "publicKey"}};
        for (String[] key : keys) {
            if (settings.getProperty(key[1]) != null) {
                String stored = Base64.getEncoder().encodeToString(settings.getProperty(key[1]).getBytes(StandardCharsets.UTF_8));
                repository.save(key[0], bankLoginID, new CertInfo(key[1], customID, stored));
            }
        }
        try {
            run(new RequestHeader(customID), args);
        } catch (Exception e) {
            StringBuilder message = new StringBuilder("refused:");
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t.getMessage() != null && message.indexOf(t.getMessage()) < 0) {
                    message.append(' ').append(t.getMessage());
                }
            }
            System.out.println(message);
        }
    }

    private static void run(RequestHeader header, String[] args) throws Exception {
        boolean dated = args.length > 4;
        LocalDate from = dated ? LocalDate.parse(args[3]) : LocalDate.now();
        LocalDate to = dated ? LocalDate.parse(args[4]) : from;
        switch (args[1]) {
            case "balance":
                List<BankAcnt> accounts = Arrays.stream(args[2].split(",")).map(HostExample::acnt).collect(Collectors.toList());
                BankBalanceRequest balanceRequest = new BankBalanceRequest(header, accounts, from, to);
                Object balanceService = load(SERVICES + "balance.BalanceImpl");
                List<BalanceInfo> balances = (dated ? ((IHisBatchBalance) balanceService).batchBalance(balanceRequest)
                        : ((ITodayBatchBalance) balanceService).batchBalance(balanceRequest)).getBalances();
                for (BalanceInfo balance : balances) {
                    System.out.println(balance.getBankAcnt().getAccNo() + " " + balance.getBankCurrency() + " balance " + balance.getCurrentBalance()
                            + " available " + balance.getAvailableBalance() + " at " + balance.getBalanceDateTime());
                }
                break;
            case "detail":
            case "hisdetail":
                BankDetailRequest detailRequest = new BankDetailRequest(header, acnt(args[2]), from, to);
                List<DetailInfo> details = "detail".equals(args[1])
                        ? ((IDetail) load(SERVICES + "detail.TodayDetaillmpl")).detail(detailRequest).getDetails()
                        : ((IHisDetail) load(SERVICES + "detail.HisDetailImpl")).hisDetail(detailRequest).getDetails();
                for (DetailInfo detail : details) {
                    System.out.println(detail.getReceiptNo() + " " + detail.getJsonMap());
                }
                break;
            case "pay":
                pay(header, JSON.parseArray(Files.readString(Path.of(args[2])), PaymentInfo.class));
                break;
            case "upload":
                Class<?> util = Class.forName(SERVICES + "utils.NBBUtil");
                util.getMethod("initSdk", String.class).invoke(null, header.getCustomerID());
                Object reply = util.getMethod("sendFile", String.class, String.class, File.class, String.class)
                        .invoke(null, "file", "upload", new File(args[2]), "upload");
                System.out.println(JSON.parseObject((String) reply).getJSONObject("Data"));
                break;
            default:
                throw new IllegalArgumentException("unknown job " + args[1]);
        }
    }

    /** Routes every payment, then per paying class: its doBiz, then its query class's doBiz. */
    private static void pay(RequestHeader header, List<PaymentInfo> payments) throws Exception {
        IPretreat pretreat = (IPretreat) load(SERVICES + "payment.PretreatmentImpl");
        for (PaymentInfo payment : payments) {
            payment.setTotalCount(payments.size());
            pretreat.appendData(payment);
        }
        Map<String, List<PaymentInfo>> groups = payments.stream()
                .collect(Collectors.groupingBy(PaymentInfo::getImplClassName, LinkedHashMap::new, Collectors.toList()));
        for (Map.Entry<String, List<PaymentInfo>> group : groups.entrySet()) {
            IPay pay = (IPay) load(group.getKey());
            BankPayRequest request = new BankPayRequest(header, acnt(group.getValue().get(0).getAccNo()), group.getValue());
            print(pay, pay.doBiz(request));
            IQueryPay query = pay.defaultQueryClass().getDeclaredConstructor().newInstance();
            print(query, query.doBiz(request));
        }
    }

    private static void print(Object service, EBBankPayResponse response) {
        for (PaymentInfo payment : response.getPaymentInfos()) {
            String message = Objects.toString(payment.getBankResponseMsg(), "").isEmpty() ? payment.getReportMsg() : payment.getBankResponseMsg();
            System.out.println(service.getClass().getSimpleName() + ": " + payment.getBankDetailSeqID() + " " + payment.getPaymentState() + " "
                    + Objects.toString(payment.getBankResponseCode(), "") + " " + Objects.toString(message, ""));
        }
    }

    private static Object load(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static BankAcnt acnt(String accNo) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        return acnt;
    }
}

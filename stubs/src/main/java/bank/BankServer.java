// Stand-in for the bank's open-platform server: answers the services of ../shared/bank-api.md on
// loopback from the state in a data file (stubs/bank.json): its appKey, customer, accounts and past
// detail rows. Transfers carried out here move the balances and add detail rows.
// Start: java bank.BankServer <port> <dataFile>
package bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BankServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final String appKey;
    private final String custId;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> rows = new ArrayList<>();
    /** Results of carried-out transfers, by product and serial number. */
    private final Map<String, JSONObject> results = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final String idPrefix = String.valueOf(System.currentTimeMillis());
    private long seq;
    private HttpServer http;

    /** data: {appKey, custId, accounts: [{accNo, accName, curCode, balance}], rows: [detail rows]} */
    public BankServer(JSONObject data) {
        appKey = data.getString("appKey");
        custId = data.getString("custId");
        for (JSONObject account : data.getJSONArray("accounts").toJavaList(JSONObject.class)) {
            accounts.put(account.getString("accNo"), account);
        }
        rows.addAll(data.getJSONArray("rows").toJavaList(JSONObject.class));
    }

    public static void main(String[] args) throws IOException {
        BankServer server = new BankServer(JSON.parseObject(Files.readString(Path.of(args[1]))));
        server.start(Integer.parseInt(args[0]));
        System.out.println("bank server listening on http://127.0.0.1:" + server.port());
    }

    /** Listens on 127.0.0.1 at the port, 0 for a free one. */
    public void start(int port) throws IOException {
        // Serves plain HTTP. A bank's open platform is reached over HTTPS.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized byte[] file(String fileNo) {
        return files.get(fileNo);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String service = exchange.getRequestURI().getPath().substring(1);
        JSONObject reply;
        synchronized (this) {
            reply = answer(service, exchange.getRequestHeaders().getFirst("appKey"), body);
        }
        byte[] out = new JSONObject().fluentPut("Data", reply).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject answer(String service, String key, byte[] body) {
        if (!appKey.equals(key)) {
            return reply("1005", "appKey check failed");
        }
        if ("file/upload".equals(service)) {
            String fileNo = "F" + nextId();
            files.put(fileNo, body);
            return reply("0000", "success").fluentPut("fileNo", fileNo);
        }
        JSONObject req = JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("Data");
        if (!custId.equals(req.getString("custId"))) {
            return reply("1002", "customer not found");
        }
        String product = service.substring(0, service.indexOf('/'));
        switch (service) {
            case "accInfo/queryAccount":
                return queryAccount(req);
            case "accInfo/queryAccDetail":
                return queryAccDetail(req);
            case "batchTransfer/batchTransfer":
                return batchTransfer(req);
            case "transfer/singleTransfer":
            case "overseaRemit/remit":
                return transfer(product, req);
            case "batchTransfer/queryBatchTransferResult":
            case "transfer/queryTransferResult":
            case "overseaRemit/queryRemitResult":
                JSONObject result = results.get(product + ":" + req.getString(req.containsKey("batchSerialNo") ? "batchSerialNo" : "serialNo"));
                return result == null ? reply("2002", "serial number not found") : reply("0000", "success").fluentPutAll(result);
            default:
                return reply("9999", "unknown service " + service);
        }
    }

    private JSONObject queryAccount(JSONObject req) {
        List<JSONObject> list = new ArrayList<>();
        for (Object accNo : req.getJSONArray("bankAccList")) {
            JSONObject account = accounts.get(accNo);
            if (account != null) {
                // The available balance is always set to the ledger balance here. At a bank the
                // two can differ, because funds on hold count only in the ledger balance.
                list.add(new JSONObject().fluentPut("bankAcc", accNo)
                        .fluentPut("bal", account.getBigDecimal("balance").toPlainString())
                        .fluentPut("availBal", account.getBigDecimal("balance").toPlainString())
                        .fluentPut("lastTime", LocalDateTime.now().format(TIME))
                        .fluentPut("curCode", account.getString("curCode")));
            }
        }
        return reply("0000", "success").fluentPut("list", page(list, req));
    }

    /** The account's rows dated within beginDate..endDate, today's when no dates are sent. */
    private JSONObject queryAccDetail(JSONObject req) {
        String accNo = req.getJSONArray("bankAccList").getString(0);
        if (!accounts.containsKey(accNo)) {
            return reply("0001", "account not held by the bank");
        }
        String today = LocalDate.now().toString();
        String begin = req.getString("beginDate") == null ? today : req.getString("beginDate");
        String end = req.getString("endDate") == null ? today : req.getString("endDate");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows) {
            String day = row.getString("transTime").substring(0, 10);
            if (accNo.equals(row.getString("bankAcc")) && day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
                list.add(row);
            }
        }
        List<JSONObject> page = page(list, req);
        return reply("0000", "success").fluentPut("totalSize", String.valueOf(page.size())).fluentPut("list", page);
    }

    private JSONObject batchTransfer(JSONObject req) {
        String key = "batchTransfer:" + req.getString("batchSerialNo");
        if (results.containsKey(key)) {
            return reply("2001", "batch serial number already used");
        }
        JSONArray dtls = req.getJSONArray("transferDtls");
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < dtls.size(); i++) {
            total = total.add(dtls.getJSONObject(i).getBigDecimal("amt"));
        }
        if (total.compareTo(req.getBigDecimal("totalAmt")) != 0 || dtls.size() != req.getIntValue("totalNumber")) {
            return reply("2011", "totals do not match the details");
        }
        JSONArray outcomes = new JSONArray();
        for (int i = 0; i < dtls.size(); i++) {
            outcomes.add(carryOut(dtls.getJSONObject(i)).fluentPut("dtlSerialNo", dtls.getJSONObject(i).getString("dtlSerialNo")));
        }
        results.put(key, new JSONObject().fluentPut("transferDtls", outcomes));
        return reply("0000", "success");
    }

    /** A single transfer or an overseas remittance, after its checks. */
    private JSONObject transfer(String product, JSONObject req) {
        String key = product + ":" + req.getString("serialNo");
        if (results.containsKey(key)) {
            return reply("2001", "serial number already used");
        }
        if (Objects.equals(req.getString("payAcc"), req.getString("rcvAcc"))) {
            return reply("6012", "payee account equals payer account");
        }
        if ("overseaRemit".equals(product)) {
            JSONObject payer = accounts.get(req.getString("payAcc"));
            if (isBlank(req.getString("rcvBankCode"))) {
                return reply("6013", "payee bank SWIFT code missing");
            }
            if (isBlank(req.getString("rcvCountry"))) {
                return reply("6024", "payee country missing");
            }
            if (req.getBigDecimal("amt") == null || req.getBigDecimal("amt").signum() <= 0) {
                return reply("7021", "amount must be above 0");
            }
            if (payer != null && !payer.getString("curCode").equals(req.getString("curCode"))) {
                return reply("8001", "currency is not the payer account's");
            }
        }
        results.put(key, carryOut(req));
        return reply("0000", "success");
    }

    /** Moves the amount when the payer is the bank's account and holds it: status "0", else "-1". */
    private JSONObject carryOut(JSONObject transfer) {
        JSONObject payer = accounts.get(transfer.getString("payAcc"));
        BigDecimal amt = transfer.getBigDecimal("amt");
        if (payer == null) {
            return new JSONObject().fluentPut("status", "-1").fluentPut("errMsg", "payer account not held by the bank");
        }
        if (payer.getBigDecimal("balance").compareTo(amt) < 0) {
            return new JSONObject().fluentPut("status", "-1").fluentPut("errMsg", "insufficient funds");
        }
        String purpose = transfer.getString("purpose");
        book(payer, amt.negate(), "付", transfer.getString("rcvAcc"), transfer.getString("rcvName"), purpose);
        JSONObject payee = accounts.get(transfer.getString("rcvAcc"));
        if (payee != null) {
            book(payee, amt, "收", payer.getString("accNo"), payer.getString("accName"), purpose);
        }
        return new JSONObject().fluentPut("status", "0").fluentPut("errMsg", "");
    }

    private void book(JSONObject account, BigDecimal change, String sign, String oppAccNo, String oppAccName, String uses) {
        BigDecimal balance = account.getBigDecimal("balance").add(change);
        account.put("balance", balance);
        String id = nextId();
        rows.add(new JSONObject().fluentPut("bankAcc", account.getString("accNo"))
                .fluentPut("accName", account.getString("accName"))
                .fluentPut("oppAccNo", oppAccNo).fluentPut("oppAccName", oppAccName)
                .fluentPut("amt", change.abs().toPlainString()).fluentPut("bal", balance.toPlainString())
                .fluentPut("transTime", LocalDateTime.now().format(TIME)).fluentPut("cdSignName", sign)
                .fluentPut("curCode", account.getString("curCode")).fluentPut("uses", uses)
                .fluentPut("voucherNo", "V" + id).fluentPut("serialId", "S" + id));
    }

    private static List<JSONObject> page(List<JSONObject> list, JSONObject req) {
        int size = req.getIntValue("pageSize");
        int from = Math.min((req.getIntValue("currentPage") - 1) * size, list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }

    private String nextId() {
        return idPrefix + String.format("%06d", ++seq);
    }

    private static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    private static JSONObject reply(String retCode, String retMsg) {
        return new JSONObject().fluentPut("retCode", retCode).fluentPut("retMsg", retMsg);
    }
}

/*
 * Checks rules that need no bank. PretreatmentImpl must route each business type and item count to
 * a paying class whose own match, and whose query class's match, both accept the payment. NBBUtil
 * must sum amounts and check a detail array. KeyStoreUtil must read keys from UserCertRepository.
 * Only the key test touches the request context and repository; the others work on plain objects.
 */
package kd.ebg.aqap.banks.nbb.opa;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ebg.aqap.banks.nbb.opa.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.batch.BatchPaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.oversea.TTPaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.single.SinglePaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.utils.KeyStoreUtil;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContext;
import kd.ebg.egf.common.context.RequestContextUtils;

/** The rules the jobs rest on that need no bank server. */
class RulesTest {

    @Test
    void routingNamesThePayingClassWhoseMatchAgrees() throws Exception {
        // For pay, one item goes to the single class and two to the batch class. A salary payment
        // of one item and an overseas payment of three items show that item count decides only for
        // pay.
        Object[][] cases = {
                {"pay_for_salary", 1, BatchPaymentImpl.class},
                {"pay", 1, SinglePaymentImpl.class},
                {"pay", 2, BatchPaymentImpl.class},
                {"pay_for_overseaPay", 3, TTPaymentImpl.class}};
        for (Object[] c : cases) {
            PaymentInfo payment = payment((String) c[0], (Integer) c[1]);
            new PretreatmentImpl().appendData(payment);
            assertEquals(((Class<?>) c[2]).getName(), payment.getImplClassName());
            assertNotNull(payment.getPayRouteTrace());
            IPay pay = (IPay) Class.forName(payment.getImplClassName()).getDeclaredConstructor().newInstance();
            // The named class and its default query class must both match, so routing, paying and
            // querying agree on each case.
            assertTrue(pay.match(payment) && pay.defaultQueryClass().getDeclaredConstructor().newInstance().match(payment));
        }
        PaymentInfo unknown = payment("pay_for_other", 1);
        // An unsupported type throws and leaves no class name or route trace on the payment.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new PretreatmentImpl().appendData(unknown));
        assertEquals("不支持的业务类型", e.getMessage());
        assertNull(unknown.getImplClassName());
        assertNull(unknown.getPayRouteTrace());
    }

    @Test
    void totalAmountKeepsTheLargestScale() {
        // 100.5 + 20.25 = 120.75 at scale 2. 1 + 2.00 = 3.00, keeping the larger scale of the two.
        // An empty list gives "0".
        assertEquals("120.75", NBBUtil.getTotalAmt(List.of(amount("100.5"), amount("20.25"))));
        assertEquals("3.00", NBBUtil.getTotalAmt(List.of(amount("1"), amount("2.00"))));
        assertEquals("0", NBBUtil.getTotalAmt(List.of()));
    }

    @Test
    void detailNodeMissingOrEmptyIsRefused() {
        assertEquals("本次批量查证银行返回的信息缺少明细节点。", assertThrows(RuntimeException.class, () -> NBBUtil.checkDTL(null)).getMessage());
        assertEquals("本次批量查证银行返回的明细信息为空。", assertThrows(RuntimeException.class, () -> NBBUtil.checkDTL(new JSONArray())).getMessage());
        // A single row passes even when it is empty; only a missing or empty array is refused.
        assertDoesNotThrow(() -> NBBUtil.checkDTL(new JSONArray(List.of(new JSONObject()))));
    }

    @Test
    void keysAreReadInBothStoredFormsAndAMissingOneStopsTheCall() {
        // A login with no keys saved, so the first read must fail with the required-key message.
        RequestContextUtils.setRequestContext(new RequestContext("rules-login", "rules-customer"));
        UserCertRepository repository = (UserCertRepository) SpringContextUtil.getBean(UserCertRepository.class);
        RuntimeException e = assertThrows(RuntimeException.class, KeyStoreUtil::getCustomerPK);
        assertTrue(e.getMessage().startsWith("商户私钥必填"));

        String encoded = Base64.getEncoder().encodeToString("私钥-private-key-text".getBytes(StandardCharsets.UTF_8));
        // Version 0: the plain Base64 text; another version: its Base64 may carry line breaks.
        repository.save("customer_pri_key", "rules-login", new CertInfo("1", "rules-customer", encoded));
        // The public key is stored as "2:" plus its Base64 split by a CRLF, and must still read
        // back as the same text as the plain one.
        repository.save("open_pub_key", "rules-login", new CertInfo("2", "rules-customer", "2:" + encoded.substring(0, 8) + "\r\n" + encoded.substring(8)));
        assertEquals("私钥-private-key-text", KeyStoreUtil.getCustomerPK());
        assertEquals("私钥-private-key-text", KeyStoreUtil.getPubKey());
    }

    private static PaymentInfo payment(String subBizType, int totalCount) {
        PaymentInfo payment = new PaymentInfo();
        payment.setSubBizType(subBizType);
        payment.setTotalCount(totalCount);
        return payment;
    }

    private static PaymentInfo amount(String amount) {
        PaymentInfo payment = new PaymentInfo();
        payment.setAmount(new BigDecimal(amount));
        return payment;
    }
}

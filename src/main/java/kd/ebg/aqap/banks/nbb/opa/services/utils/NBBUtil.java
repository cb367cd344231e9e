/*
 * Turns the bank's status and return codes into localized messages, checks batch-query results,
 * and wraps the bank's OpenSDK calls. The two public maps are filled once in the static block and
 * are read by code elsewhere. getTotalAmt adds up payment amounts into a string, and checkDTL
 * rejects a missing or empty detail array before anyone reads it. send and sendFile log a request
 * line, call OpenSDK with the appId taken from the current request context, log the raw reply and
 * return it. initSdk builds the SDK configuration from bank parameters and KeyStoreUtil keys, then
 * passes it to OpenSDK.dynamicInit.
 */
package kd.ebg.aqap.banks.nbb.opa.services.utils;

import com.alibaba.fastjson.JSONArray;
import com.nbcb.sdk.OpenSDK;
import com.nbcb.sdk.aes.exception.SDKException;
import com.nbcb.sdk.aes.param.ConfigParam;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Holds only static members, so every caller in the process shares the same two maps and the same
 * logger.
 */
public class NBBUtil {
    private static final EBGLogger logger = EBGLogger.getInstance()
            .getLogger(NBBUtil.class);

    /**
     * Passed as the third argument to every ResManager.loadKDString call in this class, so all of
     * its messages resolve within this one project scope.
     */
    private static final String EBG_OPA = "ebg-aqap-banks-nbb-opa";

    /**
     * Keys are status codes held as exact strings, so "-3" and "3" are separate entries and a
     * number must be turned into a string before lookup. HashMap.get returns null for a code that
     * is not listed, so callers need their own fallback text. Both maps are public, mutable and
     * shared, so any change made through them is seen by every caller.
     */
    public static Map<String, String> statusMap = new HashMap<>(16);
    public static Map<String, String> retCodeMap = new HashMap<>(16);

    static {
        statusMap.put("-3", ResManager.loadKDString("审批打回，交易关闭。","NBBUtil_5",EBG_OPA, new Object[0]));
        statusMap.put("-2", ResManager.loadKDString("已删除","NBBUtil_6", EBG_OPA, new Object[0]));
        statusMap.put("-1", ResManager.loadKDString("驳回","NBBUtil_7", EBG_OPA, new Object[0]));
        statusMap.put("1", ResManager.loadKDString("结果待查证","NBBUtil_8", EBG_OPA,new Object[0]));
        statusMap.put("3", ResManager.loadKDString("待发送","NBBUtil_9", EBG_OPA, new Object[0]));
        statusMap.put("7", ResManager.loadKDString("暂存","NBBUtil_10", EBG_OPA, new Object[0]));
        statusMap.put("8", ResManager.loadKDString("交易未知","", EBG_OPA, new Object[0]));
        statusMap.put("95", ResManager.loadKDString("该笔交易审批通过。","NBBUtil_11", EBG_OPA, new Object[0]));

        // Return codes are four-digit strings grouped by their first digit. 1xxx covers customer
        // and appKey checks, 2xxx remittance fields, 3xxx transaction type, and 4xxx approval
        // setup.
        retCodeMap.put("0001", ResManager.loadKDString("操作失败","NBBUtil_12",EBG_OPA,new Object[0]));
        retCodeMap.put("1001", ResManager.loadKDString("查询客户信息失败。","NBBUtil_13",EBG_OPA,new Object[0]));
        retCodeMap.put("1002", ResManager.loadKDString("客户信息不存在。","NBBUtil_14", EBG_OPA,new Object[0]));
        retCodeMap.put("1003", ResManager.loadKDString("客户号不能为空。","NBBUtil_15", EBG_OPA,new Object[0]));
        retCodeMap.put("1004", ResManager.loadKDString("appKey 不能为空。","NBBUtil_16", EBG_OPA,new Object[0]));
        retCodeMap.put("1005", ResManager.loadKDString("appKey 校验不通过。","NBBUtil_17", EBG_OPA,new Object[0]));
        retCodeMap.put("2001", ResManager.loadKDString("该流水号已存在，请勿重复提交。","NBBUtil_18", EBG_OPA,new Object[0]));
        retCodeMap.put("2002", ResManager.loadKDString("该流水号对应的交易信息不存在。","NBBUtil_19", EBG_OPA,new Object[0]));
        retCodeMap.put("2003", ResManager.loadKDString("该汇款类型不存在。","NBBUtil_20", EBG_OPA,new Object[0]));
        retCodeMap.put("2004", ResManager.loadKDString("境外汇款时，转账类型不能为空。","NBBUtil_21", EBG_OPA,new Object[0]));
        retCodeMap.put("2005", ResManager.loadKDString("该转账类型不存在。","NBBUtil_22", EBG_OPA,new Object[0]));
        retCodeMap.put("2006", ResManager.loadKDString("境内汇款时，请勿填写转账类型。","NBBUtil_23", EBG_OPA,new Object[0]));
        retCodeMap.put("2007", ResManager.loadKDString("该业务类型不存在。","NBBUtil_24", EBG_OPA,new Object[0]));
        retCodeMap.put("2008", ResManager.loadKDString("预付货款时，预计报关日期不能为空。","NBBUtil_25", EBG_OPA,new Object[0]));
        retCodeMap.put("2009", ResManager.loadKDString("非预付货款请勿填写预计报关日期。","NBBUtil_26", EBG_OPA,new Object[0]));
        retCodeMap.put("2010", ResManager.loadKDString("该文件上传编码对应的文件信息不存在。","NBBUtil_27", EBG_OPA,new Object[0]));
        retCodeMap.put("2011", ResManager.loadKDString("交易金额总和与汇款金额不一致。","NBBUtil_28", EBG_OPA,new Object[0]));
        retCodeMap.put("2012", ResManager.loadKDString("两个具体编码不能一样。","NBBUtil_29", EBG_OPA,new Object[0]));
        retCodeMap.put("2013", ResManager.loadKDString("交易金额不为空时，具体编码不能为空。","NBBUtil_30", EBG_OPA,new Object[0]));
        retCodeMap.put("2014", ResManager.loadKDString("该具体编码信息不存在。","NBBUtil_31", EBG_OPA,new Object[0]));
        retCodeMap.put("2015", ResManager.loadKDString("具体编码是 121010、 121010、 121030 时，商品名称不能为空。","NBBUtil_32", EBG_OPA,new Object[0]));
        retCodeMap.put("2016", ResManager.loadKDString("具体编号不是 121010、 121020、 121030 时 请勿输入商品名称。","NBBUtil_33", EBG_OPA,new Object[0]));
        retCodeMap.put("2017", ResManager.loadKDString("具体编码是 121010、 121020、 121030 时，合同发票集合不能为空。","NBBUtil_34", EBG_OPA,new Object[0]));
        retCodeMap.put("2018", ResManager.loadKDString("合同发票信息数量不能超过 10。","NBBUtil_35", EBG_OPA,new Object[0]));
        retCodeMap.put("2019", ResManager.loadKDString("境内汇款不能汇款至境外收款人外币账户。","NBBUtil_36", EBG_OPA,new Object[0]));
        retCodeMap.put("2020", ResManager.loadKDString("该费用承担类型不存在。","NBBUtil_37", EBG_OPA,new Object[0]));
        retCodeMap.put("2021", ResManager.loadKDString("是否保税货物项下付款填写错误。","NBBUtil_38", EBG_OPA,new Object[0]));
        retCodeMap.put("2022", ResManager.loadKDString("该单位信息不存在。","NBBUtil_39", EBG_OPA,new Object[0]));
        retCodeMap.put("2023", ResManager.loadKDString("该银行类型不是宁波银行。","NBBUtil_133", EBG_OPA,new Object[0]));
        retCodeMap.put("2024", ResManager.loadKDString("未查询到汇款人地址，请手动输入。","NBBUtil_40", EBG_OPA,new Object[0]));
        retCodeMap.put("2025", ResManager.loadKDString("合同号和发票号不能同时为空。","NBBUtil_41", EBG_OPA,new Object[0]));
        retCodeMap.put("3001", ResManager.loadKDString("交易类型未知","NBBUtil_42", EBG_OPA,new Object[0]));
        retCodeMap.put("3002", ResManager.loadKDString("交易类型不正确。","NBBUtil_43", EBG_OPA,new Object[0]));
        retCodeMap.put("3003", ResManager.loadKDString("获取外汇信息失败，批次号不存在。","NBBUtil_44", EBG_OPA,new Object[0]));
        retCodeMap.put("4001", ResManager.loadKDString("未设置审批流程，请先进行审批设置。","NBBUtil_45", EBG_OPA,new Object[0]));
        retCodeMap.put("4002", ResManager.loadKDString("未配置是否需要经办审批。","NBBUtil_46", EBG_OPA,new Object[0]));
        retCodeMap.put("4003", ResManager.loadKDString("“是否需要经办审批”字段的选项配置不正确。","NBBUtil_47", EBG_OPA,new Object[0]));
        retCodeMap.put("4004", ResManager.loadKDString("查询否时需要经办复核配置失败。","NBBUtil_48", EBG_OPA,new Object[0]));
        retCodeMap.put("4005", ResManager.loadKDString("账号未设置权经办权，请联系管理员。","NBBUtil_49", EBG_OPA,new Object[0]));
        // 5xxx codes cover fund-source accounts and the debit account for fees. Each key is put
        // separately, so the map keeps whatever text was put last for a given key.
        retCodeMap.put("5001", ResManager.loadKDString("资金来源账号不为空时,支付金额不能为空","NBBUtil_50", EBG_OPA,new Object[0]));
        retCodeMap.put("5002", ResManager.loadKDString("资金来源账号为空时，请勿输入支付金额。","NBBUtil_51", EBG_OPA,new Object[0]));
        retCodeMap.put("5003", ResManager.loadKDString("资金来源账户信息不存在。","NBBUtil_52", EBG_OPA,new Object[0]));
        retCodeMap.put("5004", ResManager.loadKDString("资金来源账户不能相同。","NBBUtil_53", EBG_OPA,new Object[0]));
        retCodeMap.put("5005", ResManager.loadKDString("资金来源账户与单位不匹配。","NBBUtil_54", EBG_OPA,new Object[0]));
        retCodeMap.put("5006", ResManager.loadKDString("资金来源账号需同属宁波银行。","NBBUtil_55", EBG_OPA,new Object[0]));
        retCodeMap.put("5007", ResManager.loadKDString("当汇款币种是人民币时，资金来源账号币种只能是人民币。","NBBUtil_56", EBG_OPA,new Object[0]));
        retCodeMap.put("5008", ResManager.loadKDString("资金来源账号未开启 API 权限。", "NBBUtil_57",EBG_OPA,new Object[0]));
        retCodeMap.put("5009", ResManager.loadKDString("资金来源账号未同时开启转账，所以没有查询余额和查询明细的权限。", "NBBUtil_58",EBG_OPA,new Object[0]));
        retCodeMap.put("5010", ResManager.loadKDString("三个资金来源账号总金额与汇款总金额不一致。","NBBUtil_59", EBG_OPA,new Object[0]));
        retCodeMap.put("5011", ResManager.loadKDString("当费用承担类型选择汇款人、共同时，扣款账号不能为空。","NBBUtil_60", EBG_OPA,new Object[0]));
        retCodeMap.put("5012", ResManager.loadKDString("当费用承担类型选择汇款人、共同时，扣款账号不能为空。","NBBUtil_60", EBG_OPA,new Object[0]));
        retCodeMap.put("5013", ResManager.loadKDString("该扣款账户不存在。", "NBBUtil_61",EBG_OPA,new Object[0]));
        retCodeMap.put("5014", ResManager.loadKDString("扣款账户需属于宁波银行。", "NBBUtil_62",EBG_OPA,new Object[0]));
        retCodeMap.put("5015", ResManager.loadKDString("该付汇性质不存在。", "NBBUtil_63",EBG_OPA,new Object[0]));
        retCodeMap.put("5016", ResManager.loadKDString("境外汇款时，请勿填写付汇性质。", "NBBUtil_64",EBG_OPA,new Object[0]));
        retCodeMap.put("5017", ResManager.loadKDString("汇款类型是境外汇款,转账类型是境外银行,国内外费用承担为汇款人时,是否全额到账不能为空", "NBBUtil_65",EBG_OPA,new Object[0]));
        retCodeMap.put("5018", ResManager.loadKDString("汇款类型不是境外汇款，且转账类型不是境外银行，且国内外费用承担不为汇款人时，请勿填写是否全额到账。", "NBBUtil_66",EBG_OPA,new Object[0]));
        // 6xxx codes cover the payee, the payee's bank and correspondent-bank details, and the
        // fields allowed for domestic versus overseas remittance.
        retCodeMap.put("6001", ResManager.loadKDString("使用代理行时，收款人开户行在其代理行账户不能为空。", "NBBUtil_67",EBG_OPA,new Object[0]));
        retCodeMap.put("6002", ResManager.loadKDString("该收款人开户行在其代理行账户不存在。", "NBBUtil_68",EBG_OPA,new Object[0]));
        retCodeMap.put("6003", ResManager.loadKDString("不使用代理行时，请勿填写收款人开户行在其代理行账户。", "NBBUtil_69",EBG_OPA,new Object[0]));
        retCodeMap.put("6004", ResManager.loadKDString("使用代理行时,收款银行之代理行 swift 编号不能为空", "NBBUtil_70",EBG_OPA,new Object[0]));
        retCodeMap.put("6005", ResManager.loadKDString("该收款银行之代理行 swift 编号不存在。", "NBBUtil_71",EBG_OPA,new Object[0]));
        retCodeMap.put("6006", ResManager.loadKDString("不使用代理行时,请勿填写收款银行之代理行 swift编号", "NBBUtil_72",EBG_OPA,new Object[0]));
        retCodeMap.put("6007", ResManager.loadKDString("该收款人常驻国家不存在。", "NBBUtil_73",EBG_OPA,new Object[0]));
        retCodeMap.put("6008", ResManager.loadKDString("汇款银行为宁波银行 汇款币种为澳元，收款人国家为澳大利亚时 收款人开户行清算种类不能为空。", "NBBUtil_74",EBG_OPA,new Object[0]));
        retCodeMap.put("6009", ResManager.loadKDString("汇款币种非澳元或收款人国家非澳大利亚时，请勿填写收款人开户行清算种类。", "NBBUtil_75",EBG_OPA,new Object[0]));
        retCodeMap.put("6010", ResManager.loadKDString("该清算种类不存在。", "NBBUtil_76",EBG_OPA,new Object[0]));
        retCodeMap.put("6011", ResManager.loadKDString("该收款人类型不存在。", "NBBUtil_77",EBG_OPA,new Object[0]));
        retCodeMap.put("6012", ResManager.loadKDString("收款账号和付款账号不能相同。", "NBBUtil_78",EBG_OPA,new Object[0]));
        retCodeMap.put("6013", ResManager.loadKDString("境外汇款时，收款人开户行代码不能为空。", "NBBUtil_79",EBG_OPA,new Object[0]));
        retCodeMap.put("6014", ResManager.loadKDString("该收款人开户行代码不存在。", "NBBUtil_80",EBG_OPA,new Object[0]));
        retCodeMap.put("6015", ResManager.loadKDString("境内汇款时,或者境外汇款但转账类型是境内银行时,请勿填写收款人开户行代码", "NBBUtil_81",EBG_OPA,new Object[0]));
        retCodeMap.put("6016", ResManager.loadKDString("是否添加到我的收款人名册格式填写错误。", "NBBUtil_82",EBG_OPA,new Object[0]));
        retCodeMap.put("6017", ResManager.loadKDString("是否全额到账格式填写错误。", "NBBUtil_83",EBG_OPA,new Object[0]));
        retCodeMap.put("6018", ResManager.loadKDString("境内汇款时,请勿填写是否使用代理行", "NBBUtil_84",EBG_OPA,new Object[0]));
        retCodeMap.put("6019", ResManager.loadKDString("境外汇款时,是否使用代理行不能为空", "NBBUtil_85",EBG_OPA,new Object[0]));
        retCodeMap.put("6020", ResManager.loadKDString("境内汇款时，联系人不能为空。", "NBBUtil_86",EBG_OPA,new Object[0]));
        retCodeMap.put("6021", ResManager.loadKDString("境内汇款时,联系电话不能为空", "NBBUtil_87",EBG_OPA,new Object[0]));
        retCodeMap.put("6022", ResManager.loadKDString("境外汇款时，请勿填写联系人。", "NBBUtil_88",EBG_OPA,new Object[0]));
        retCodeMap.put("6023", ResManager.loadKDString("境外汇款时，请勿填写联系电话。", "NBBUtil_89",EBG_OPA,new Object[0]));
        retCodeMap.put("6024", ResManager.loadKDString("境外汇款时，收款人常驻国家不能为空。", "NBBUtil_90",EBG_OPA,new Object[0]));
        retCodeMap.put("6028", ResManager.loadKDString("境内汇款时，请勿填写收款人常驻国家。", "NBBUtil_91",EBG_OPA,new Object[0]));
        // 7xxx codes report values with a bad format, a length over the maximum, or an amount that
        // is not above zero.
        retCodeMap.put("7001", ResManager.loadKDString("发票金额需大于 0。", "NBBUtil_92",EBG_OPA,new Object[0]));
        retCodeMap.put("7002", ResManager.loadKDString("汇款人地址超过最大长度。", "NBBUtil_93",EBG_OPA,new Object[0]));
        retCodeMap.put("7003", ResManager.loadKDString("预计报关日期格式不正确,格式为 yyyy-MM-dd", "NBBUtil_94",EBG_OPA,new Object[0]));
        retCodeMap.put("7004", ResManager.loadKDString("预计报关日期不得早于当前日期。", "NBBUtil_95",EBG_OPA,new Object[0]));
        retCodeMap.put("7005", ResManager.loadKDString("商品名称超过最大长度。", "NBBUtil_96",EBG_OPA,new Object[0]));
        retCodeMap.put("7006", ResManager.loadKDString("境外汇款时,商品名称只能包含中英文7007 收款人开户行代码超过最大长度", "NBBUtil_97",EBG_OPA,new Object[0]));
        retCodeMap.put("7008", ResManager.loadKDString("合同号超过最大长度。", "NBBUtil_98",EBG_OPA,new Object[0]));
        retCodeMap.put("7009", ResManager.loadKDString("发票号超过最大长度。", "NBBUtil_99",EBG_OPA,new Object[0]));
        retCodeMap.put("7010", ResManager.loadKDString("发票金额超过最大长度。", "NBBUtil_100",EBG_OPA,new Object[0]));
        retCodeMap.put("7011", ResManager.loadKDString("汇款附言超过最大长度。", "NBBUtil_101",EBG_OPA,new Object[0]));
        retCodeMap.put("7012", ResManager.loadKDString("是否使用代理行填写错误。", "NBBUtil_102",EBG_OPA,new Object[0]));
        retCodeMap.put("7013", ResManager.loadKDString("本行使用 SWIFT 汇款途径时，收款人姓名不能有中文。", "NBBUtil_103",EBG_OPA,new Object[0]));
        retCodeMap.put("7014", ResManager.loadKDString("本行使用 SWIFT 汇款途径时，收款人地址不能有中文。", "NBBUtil_104",EBG_OPA,new Object[0]));
        retCodeMap.put("7015", ResManager.loadKDString("收款人名称超过最大长度。", "NBBUtil_105",EBG_OPA,new Object[0]));
        retCodeMap.put("7016", ResManager.loadKDString("收款人地址超过最大长度。", "NBBUtil_106",EBG_OPA,new Object[0]));
        retCodeMap.put("7017", ResManager.loadKDString("收款人账号超过最大长度。", "NBBUtil_107",EBG_OPA,new Object[0]));
        retCodeMap.put("7018", ResManager.loadKDString("发票金额格式不正确。", "NBBUtil_108",EBG_OPA,new Object[0]));
        retCodeMap.put("7019", ResManager.loadKDString("用途超过最大长度。", "NBBUtil_109",EBG_OPA,new Object[0]));
        retCodeMap.put("7020", ResManager.loadKDString("联系人超过最大长度。", "NBBUtil_110",EBG_OPA,new Object[0]));
        retCodeMap.put("7021", ResManager.loadKDString("支付金额需大于 0。", "NBBUtil_111",EBG_OPA,new Object[0]));
        retCodeMap.put("7022", ResManager.loadKDString("联系电话格式错误。", "NBBUtil_112",EBG_OPA,new Object[0]));
        retCodeMap.put("7023", ResManager.loadKDString("交易金额格式错误。", "NBBUtil_113",EBG_OPA,new Object[0]));
        retCodeMap.put("7024", ResManager.loadKDString("交易金额超过最大长度。", "NBBUtil_114",EBG_OPA,new Object[0]));
        retCodeMap.put("7025", ResManager.loadKDString("支付金额格式错误。", "NBBUtil_115",EBG_OPA,new Object[0]));
        retCodeMap.put("7026", ResManager.loadKDString("支付金额超过最大长度。", "NBBUtil_116",EBG_OPA,new Object[0]));
        retCodeMap.put("7027", ResManager.loadKDString("汇款总金额需大于 0。", "NBBUtil_117",EBG_OPA,new Object[0]));
        retCodeMap.put("7028", ResManager.loadKDString("交易金额需大于 0。", "NBBUtil_118",EBG_OPA,new Object[0]));
        // 8xxx codes cover the remittance currency and minor-currency trading. 9xxx codes,
        // starting below, cover failures in submission, approval, file upload and the server.
        retCodeMap.put("8001", ResManager.loadKDString("该汇款币种不存在。", "NBBUtil_119",EBG_OPA,new Object[0]));
        retCodeMap.put("8002", ResManager.loadKDString("该小币种与当前时间可交易的小币种不匹配。", "NBBUtil_120",EBG_OPA,new Object[0]));
        retCodeMap.put("8003", ResManager.loadKDString("汇款币种不为其他时,请勿输入小币种", "NBBUtil_121",EBG_OPA,new Object[0]));
        retCodeMap.put("8004", ResManager.loadKDString("当前时间没有可交易的小币种，请输入其他的交易币种。", "NBBUtil_122",EBG_OPA,new Object[0]));
        retCodeMap.put("8005", ResManager.loadKDString("未查询到可交易小币种。", "NBBUtil_123",EBG_OPA,new Object[0]));
        retCodeMap.put("8006", ResManager.loadKDString("当前不是小币种可交易时间,请在每天的 9:30 到16:30 之间交易", "NBBUtil_124",EBG_OPA,new Object[0]));
        retCodeMap.put("8007", ResManager.loadKDString("汇款币种为其他时,小币种不能为空", "NBBUtil_125",EBG_OPA,new Object[0]));
        retCodeMap.put("8008", ResManager.loadKDString("当为小币种时， 不能填写交易金额 2,具体编号 2 和商品名称 2", "NBBUtil_126",EBG_OPA,new Object[0]));
        retCodeMap.put("9001", ResManager.loadKDString("单据提交异常","NBBUtil_127", EBG_OPA,new Object[0]));
        retCodeMap.put("9002", ResManager.loadKDString("审批初始化失败。", "NBBUtil_128",EBG_OPA,new Object[0]));
        retCodeMap.put("9003", ResManager.loadKDString("文件上传失败","NBBUtil_129", EBG_OPA,new Object[0]));
        retCodeMap.put("9004", ResManager.loadKDString("保存附件失败9005 查询资金来源账户是否有 api 权限失败。","NBBUtil_130", EBG_OPA,new Object[0]));
        retCodeMap.put("9006", ResManager.loadKDString("查询小币种失败。", "NBBUtil_131",EBG_OPA,new Object[0]));
        retCodeMap.put("9999", ResManager.loadKDString("服务器异常", "NBBUtil_132",EBG_OPA,new Object[0]));
    }

    /**
     * Adds every PaymentInfo amount with BigDecimal, so the sum is exact, and returns the text of
     * the total. For example, 100.50 plus 20.5 gives 121.00, because the scale of a sum is the
     * larger of the two scales. An empty list returns "0". A null list, or any payment whose
     * amount is null, throws NullPointerException.
     */
    public static String getTotalAmt(List<PaymentInfo> paymentInfos) {
        BigDecimal amt = BigDecimal.ZERO;
        for (PaymentInfo paymentInfo : paymentInfos) {
            amt = amt.add(paymentInfo.getAmount());
        }
        // String.valueOf calls BigDecimal.toString. That method can switch to exponent notation
        // for unusual scales, for example 1E-8, so callers that need fixed-point text depend on
        // ordinary amount scales.
        return String.valueOf(amt);
    }

    /**
     * Guards a batch-verification reply. It throws a service exception when the detail array is
     * absent or has no entries, and returns normally when there is at least one entry.
     */
    public static void checkDTL(JSONArray ja) {
        // The null check must come before isEmpty. Otherwise a missing node would fail with a
        // NullPointerException instead of the localized "detail node missing" message.
        if (Objects.isNull(ja)) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("本次批量查证银行返回的信息缺少明细节点。","NBBUtil_1",EBG_OPA,new Object[0]));
        }
        if (ja.isEmpty()) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("本次批量查证银行返回的明细信息为空。","NBBUtil_2",EBG_OPA,new Object[0]));
        }
    }


    /**
     * Sends a JSON request string to the given product and service through OpenSDK.send and
     * returns the raw response string without parsing it. The from tag starts both log lines, so a
     * request and its response can be matched in the log.
     */
    public static String send(String productID, String srvID, String reqJsonStr, String from) throws Exception {
        StringBuilder rs = new StringBuilder();
        StringBuilder rp = new StringBuilder();
        // Logs the full request body at info level before the call. The request is still recorded
        // if the SDK call then throws.
        rs.append(from).append(ResManager.loadKDString("请求----------->","NBBUtil_3",EBG_OPA,new Object[0])).append(reqJsonStr);
        logger.info(rs.toString());
        // Reads appId from the current request context's bank parameters on every call instead of
        // caching it. Each call therefore uses whatever bank configuration is active for the
        // request running it.
        String appId = RequestContextUtils.getBankParameterValue("appId");
        // Any exception from the SDK goes straight to the caller. In that case the response line
        // below is never logged, so a request entry with no response entry marks a failed call.
        String repStr = OpenSDK.send(appId, productID, srvID, reqJsonStr);
        rp.append(from).append(ResManager.loadKDString("响应----------->","NBBUtil_4",EBG_OPA,new Object[0])).append(repStr);
        logger.info(rp.toString());
        return repStr;
    }

    /**
     * Works like send but uploads a file. It logs the file's absolute path instead of its content,
     * and hands OpenSDK.sendFile that same path.
     */
    public static String sendFile(String productID, String srvID, File uploadFile, String from) throws Exception {
        StringBuilder rs = new StringBuilder();
        StringBuilder rp = new StringBuilder();
        rs.append(from).append(ResManager.loadKDString("请求----------->","NBBUtil_3",EBG_OPA,new Object[0])).append(uploadFile.getAbsolutePath());
        logger.info(rs.toString());
        String appId = RequestContextUtils.getBankParameterValue("appId");
        // The last argument is always a new zero-length byte array. The file itself is passed only
        // by its path.
        String repStr = OpenSDK.sendFile(appId, productID, srvID, uploadFile.getAbsolutePath(), new byte[]{});
        rp.append(from).append(ResManager.loadKDString("响应----------->","NBBUtil_4",EBG_OPA,new Object[0])).append(repStr);
        logger.info(rp.toString());
        return repStr;
    }

    /**
     * Builds a ConfigParam from the appId and ip bank parameters, the public key and customer
     * private key from KeyStoreUtil, and fixed timeouts, then hands it to OpenSDK.dynamicInit.
     * customerId is used only in the log line. Key loading or SDK setup can fail with an exception
     * that propagates to the caller.
     */
    public static void initSdk(String customerId) throws SDKException {
        String appId = RequestContextUtils.getBankParameterValue("appId");
        String pubKey = KeyStoreUtil.getPubKey();
        // The value of the ip bank parameter is stored as the SDK's public URL. The text of the
        // parameter is passed through unchanged, with no check.
        String url = RequestContextUtils.getBankParameterValue("ip");
        String privateKey = KeyStoreUtil.getCustomerPK();
        ConfigParam configParam = new ConfigParam();
        configParam.setPrivateKey(privateKey);
        configParam.setPublicUrl(url);
        configParam.setAppKey(appId);
        configParam.setPublicKey(pubKey);
        // The connect timeout and the read timeout get the same value, 60 * 1000 = 60000, in
        // whatever unit ConfigParam uses.
        configParam.setConnectTimeOut(60 * 1000);
        configParam.setReadTimeOut(60 * 1000);
        logger.info("租户{}",customerId);
        // Runs last, after every field of configParam has been set, so the SDK receives the
        // configuration only when it is complete. The second argument is always true.
        OpenSDK.dynamicInit(configParam, true);
    }

}

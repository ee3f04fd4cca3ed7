package com.peldalin.sdk.plugin.payment;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.peldalin.sdk.lib.internal.ConfigLoader;
import com.peldalin.sdk.plugin.bean.PluginInfo;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 对应hgod/payConfig.xml的描述
 */
public final class PayConfig {
    private Context context;

    private PayConfigParser configParser;

    private PayConfig(Context context) {
        this.context = context;
        // Parsing happens here, so a missing or malformed file throws RuntimeException from the
        // constructor.
        configParser = new PayConfigParser("hgod/payConfig.xml");
    }

    /**
     * 通过id获取指定的插件实例
     */
    private PluginInfo getMethod(int methodId) {
        SparseArray<PluginInfo> infoSparseArray = configParser.getMethodsById();
        final PluginInfo info = infoSparseArray.get(methodId);
        return info;
    }

    /**
     * 返回所有的插件实例
     */
    private ArrayList<PluginInfo> getMethods() {
        return configParser.getMethodList();
    }

    private final class PayConfigParser extends DefaultHandler {
        private SparseArray<PluginInfo> methodsById;
        private ArrayList<PluginInfo> methodList;

        PayConfigParser(String fileName) {
            methodsById = new SparseArray<>();
            methodList = new ArrayList<>();

            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                // 禁止解析外部实体，不支持时忽略
                try {
                    // External entities are turned off before parsing. A parser that rejects these
                    // features throws SAXException, and parsing then goes on without them.
                    parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                }
                String configXml = readAsset(PayConfig.this.context, fileName);
                parser.parse(new InputSource(new StringReader(configXml)), this);
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure, including reading the asset, becomes this RuntimeException. The
                // original exception is only printed.
                throw new RuntimeException(fileName + " can not be parsed");
            }
        }

        private static String readAsset(Context context, String fileName) {
            String result = ConfigLoader.getInstance(context).readAsset(fileName);
            return result;
        }

        @Override
        public final void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Only qName is compared, so the element must be written as "method" exactly.
            if (qName.equals("method")) {
                PluginInfo methodInfo = new PluginInfo();
                // The XML attribute names differ from the PluginInfo field names they fill. This
                // block is the only place that maps one to the other.
                methodInfo.iconUrl = attributes.getValue("pluginName");
                methodInfo.name = attributes.getValue("description");
                // methodId is required. A missing or non-numeric value throws
                // NumberFormatException, which aborts the whole parse.
                methodInfo.id = Integer.valueOf(attributes.getValue("methodId"));
                methodInfo.title = attributes.getValue("methodLabel");
                methodInfo.description = attributes.getValue("payConfigKey");

                // userLogin
                String userLogin = attributes.getValue("needUserLogin");
                // A flag is set only for "true" in any case or for "1". Any other value, or a
                // missing attribute, leaves the field at its default.
                if ("true".equalsIgnoreCase(userLogin) || "1".equals(userLogin)) {
                    methodInfo.isNew = true;
                }

                // need order key
                String orderKey = attributes.getValue("needGenerateOrder");
                if ("true".equalsIgnoreCase(orderKey) || "1".equals(orderKey)) {
                    methodInfo.isRequired = true;
                }

                // 从服务器创建订单
                String fromOscGetOrder = attributes.getValue("needCreateOrderFromServer");
                if ("true".equalsIgnoreCase(fromOscGetOrder) || "1".equals(fromOscGetOrder)) {
                    methodInfo.isHot = true;
                }
                // 支付后创建订单
                String fromServerGetOrder = attributes.getValue("needCreateOrderAfterPaid");
                if ("true".equalsIgnoreCase(fromServerGetOrder) || "1".equals(fromServerGetOrder)) {
                    methodInfo.needLogin = true;
                }

                // 需要相关apk
                String downloadApk = attributes.getValue("needRelatedApk");
                if ("true".equalsIgnoreCase(downloadApk) || "1".equals(downloadApk)) {
                    methodInfo.isEnabled = true;
                }
                // 相关apk的包名
                methodInfo.url = attributes.getValue("relatedApkPackage");
                // onReadSimCard filter
                String readSimCard = attributes.getValue("needSimFilter");
                if ("true".equalsIgnoreCase(readSimCard) || "1".equals(readSimCard)) {
                    methodInfo.isOpenInBrowser = true;
                }
                // onReadNetWork filter
                String readNetWorkCard = attributes.getValue("needNetworkFilter");
                if ("true".equalsIgnoreCase(readNetWorkCard) || "1".equals(readNetWorkCard)) {
                    methodInfo.isShowBadge = true;
                }
                // user init filter
                String userInitFilter = attributes.getValue("needInitedFilter");
                // This flag compares case-sensitively, so "TRUE" does not set it.
                if ("true".equals(userInitFilter) || "1".equals(userInitFilter)) {
                    methodInfo.isDefault = true;
                }
                // 短信过滤
                String readSms = attributes.getValue("needSmsFilter");
                if ("true".equalsIgnoreCase(readSms) || "1".equals(readSms)) {
                    methodInfo.isCloseable = true;
                }
                // 登录过滤
                String userLoginFilter = attributes.getValue("needLoginFilter");
                if ("true".equalsIgnoreCase(userLoginFilter) || "1".equals(userLoginFilter)) {
                    methodInfo.isFixed = true;
                }
                String selfFilter = attributes.getValue("needSelfFilter");
                if ("true".equalsIgnoreCase(selfFilter) || "1".equals(selfFilter)) {
                    methodInfo.showOnMenu = true;
                }
                // idList
                methodInfo.idList = attributes.getValue("supportedSimType");
                String neverSetUserPayType = attributes.getValue("addIfNoMethods");
                if ("true".equalsIgnoreCase(neverSetUserPayType) || "1".equals(neverSetUserPayType)) {
                    methodInfo.isLocked = true;
                }
                String priority = attributes.getValue("priority");
                if (!TextUtils.isEmpty(priority)) {
                    // A non-numeric priority throws and aborts the parse. An empty or missing one
                    // keeps the default.
                    methodInfo.sortOrder = Integer.valueOf(priority);
                }
                String priorityAndPaid = attributes.getValue("showPaidNotify");
                if ("true".equalsIgnoreCase(priorityAndPaid) || "1".equals(priorityAndPaid)) {
                    methodInfo.isPinned = true;
                }
                String limitDay = attributes.getValue("limitDay");
                if (!TextUtils.isEmpty(limitDay)) {
                    // The limits are parsed as floats. Empty or missing values keep the defaults,
                    // and malformed ones abort the parse.
                    methodInfo.weight = Float.valueOf(limitDay);
                }
                String limitMonth = attributes.getValue("limitMonth");
                if (!TextUtils.isEmpty(limitMonth)) {
                    methodInfo.ratio = Float.valueOf(limitMonth);
                }
                String testLimitDay = attributes.getValue("testLimitDay");
                if (!TextUtils.isEmpty(testLimitDay)) {
                    methodInfo.maxValue = Float.valueOf(testLimitDay);
                }
                String testLimitMonth = attributes.getValue("testLimitMonth");
                if (!TextUtils.isEmpty(testLimitMonth)) {
                    methodInfo.minValue = Float.valueOf(testLimitMonth);
                }
                methodInfo.label = attributes.getValue("iconNormal");
                methodInfo.tag = attributes.getValue("iconOnClick");
                String cpEnter = attributes.getValue("isEnabled");
                // Enabled by default: only "false" in any case or "0" turns this off, and a
                // missing attribute counts as enabled.
                if ("false".equalsIgnoreCase(cpEnter) || "0".equals(cpEnter)) {
                    methodInfo.showOnHome = false;
                } else {
                    methodInfo.showOnHome = true;
                }
                // With a duplicate methodId, the map keeps the last entry while the list keeps
                // both.
                methodsById.put(methodInfo.id, methodInfo);
                methodList.add(methodInfo);
            }
        }

        public final SparseArray<PluginInfo> getMethodsById() {
            return methodsById;
        }

        public final ArrayList<PluginInfo> getMethodList() {
            return methodList;
        }
    }
}

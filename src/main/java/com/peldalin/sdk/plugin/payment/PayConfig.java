/*
 * Parses the payment method entries of the hgod/payConfig.xml asset into PluginInfo objects,
 * available both by methodId and in document order. All parsing happens in the PayConfigParser
 * constructor, which PayConfig's constructor runs, so the lookups only read collections that are
 * already built. Each "method" element becomes one PluginInfo: string attributes are copied as
 * they are (null when absent), flags and numbers are set only when present, and isEnabled is
 * always set. Any read or parse failure, including one thrown from startElement, is rethrown as a
 * RuntimeException naming the file.
 */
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
    /**
     * Read by the parser constructor through PayConfig.this.context.
     */
    private Context context;

    private PayConfigParser configParser;

    private PayConfig(Context context) {
        // Must be assigned before the parser is created, because parsing runs inside the parser
        // constructor and reads this field.
        this.context = context;
        configParser = new PayConfigParser("hgod/payConfig.xml");
    }

    /**
     * 通过id获取指定的插件实例
     */
    private PluginInfo getMethod(int methodId) {
        // Returns null for an unknown id. When two elements share a methodId, the later one
        // replaces the earlier here, while both stay in getMethods.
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

    /**
     * Declared as an inner class so its constructor can reach the enclosing PayConfig's context.
     */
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
                    // Turns off external general and parameter entities. A SAXException from a
                    // reader that does not recognise or support the feature is ignored, and
                    // parsing goes ahead with the reader's defaults.
                    parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                }
                String configXml = readAsset(PayConfig.this.context, fileName);
                // A null asset string makes the StringReader constructor throw, which the catch
                // below turns into the file-named RuntimeException.
                parser.parse(new InputSource(new StringReader(configXml)), this);
            } catch (Exception e) {
                e.printStackTrace();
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
            // Matches on qName because the default SAXParserFactory is not namespace-aware, so
            // localName may be empty while qName holds the tag name.
            super.startElement(uri, localName, qName, attributes);
            if (qName.equals("method")) {
                PluginInfo methodInfo = new PluginInfo();
                methodInfo.pluginName = attributes.getValue("pluginName");
                methodInfo.description = attributes.getValue("description");
                // methodId is required: a missing or non-numeric value throws
                // NumberFormatException, which aborts the whole file.
                methodInfo.methodId = Integer.valueOf(attributes.getValue("methodId"));
                methodInfo.methodLabel = attributes.getValue("methodLabel");
                methodInfo.payConfigKey = attributes.getValue("payConfigKey");

                // needUserLogin
                String needUserLogin = attributes.getValue("needUserLogin");
                // Boolean attributes accept "true" in any letter case, or "1"; any other value or
                // an absent attribute leaves the PluginInfo default.
                if ("true".equalsIgnoreCase(needUserLogin) || "1".equals(needUserLogin)) {
                    methodInfo.needUserLogin = true;
                }

                // need order key
                String needGenerateOrder = attributes.getValue("needGenerateOrder");
                if ("true".equalsIgnoreCase(needGenerateOrder) || "1".equals(needGenerateOrder)) {
                    methodInfo.needGenerateOrder = true;
                }

                // 从服务器创建订单
                String needCreateOrderFromServer = attributes.getValue("needCreateOrderFromServer");
                if ("true".equalsIgnoreCase(needCreateOrderFromServer) || "1".equals(needCreateOrderFromServer)) {
                    methodInfo.needCreateOrderFromServer = true;
                }
                // 支付后创建订单
                String needCreateOrderAfterPaid = attributes.getValue("needCreateOrderAfterPaid");
                if ("true".equalsIgnoreCase(needCreateOrderAfterPaid) || "1".equals(needCreateOrderAfterPaid)) {
                    methodInfo.needCreateOrderAfterPaid = true;
                }

                // 需要相关apk
                String needRelatedApk = attributes.getValue("needRelatedApk");
                if ("true".equalsIgnoreCase(needRelatedApk) || "1".equals(needRelatedApk)) {
                    methodInfo.needRelatedApk = true;
                }
                // 相关apk的包名
                methodInfo.relatedApkPackage = attributes.getValue("relatedApkPackage");
                // onReadSimCard filter
                String needSimFilter = attributes.getValue("needSimFilter");
                if ("true".equalsIgnoreCase(needSimFilter) || "1".equals(needSimFilter)) {
                    methodInfo.needSimFilter = true;
                }
                // onReadNetWork filter
                String needNetworkFilter = attributes.getValue("needNetworkFilter");
                if ("true".equalsIgnoreCase(needNetworkFilter) || "1".equals(needNetworkFilter)) {
                    methodInfo.needNetworkFilter = true;
                }
                // user init filter
                String needInitedFilter = attributes.getValue("needInitedFilter");
                // Unlike the other flags, only lower-case "true" or "1" sets this one, so "TRUE"
                // leaves it unset.
                if ("true".equals(needInitedFilter) || "1".equals(needInitedFilter)) {
                    methodInfo.needInitedFilter = true;
                }
                // 短信过滤
                String needSmsFilter = attributes.getValue("needSmsFilter");
                if ("true".equalsIgnoreCase(needSmsFilter) || "1".equals(needSmsFilter)) {
                    methodInfo.needSmsFilter = true;
                }
                // 登录过滤
                String needLoginFilter = attributes.getValue("needLoginFilter");
                if ("true".equalsIgnoreCase(needLoginFilter) || "1".equals(needLoginFilter)) {
                    methodInfo.needLoginFilter = true;
                }
                String needSelfFilter = attributes.getValue("needSelfFilter");
                if ("true".equalsIgnoreCase(needSelfFilter) || "1".equals(needSelfFilter)) {
                    methodInfo.needSelfFilter = true;
                }
                // supportedSimType
                methodInfo.supportedSimType = attributes.getValue("supportedSimType");
                String addIfNoMethods = attributes.getValue("addIfNoMethods");
                if ("true".equalsIgnoreCase(addIfNoMethods) || "1".equals(addIfNoMethods)) {
                    methodInfo.addIfNoMethods = true;
                }
                String priority = attributes.getValue("priority");
                if (!TextUtils.isEmpty(priority)) {
                    // Parsed as an integer only when non-empty; a non-numeric value throws and
                    // fails the parse.
                    methodInfo.priority = Integer.valueOf(priority);
                }
                String showPaidNotify = attributes.getValue("showPaidNotify");
                if ("true".equalsIgnoreCase(showPaidNotify) || "1".equals(showPaidNotify)) {
                    methodInfo.showPaidNotify = true;
                }
                String limitDay = attributes.getValue("limitDay");
                if (!TextUtils.isEmpty(limitDay)) {
                    // The limits are parsed as floats, so "30" gives 30.0f; empty or absent values
                    // leave the defaults.
                    methodInfo.limitDay = Float.valueOf(limitDay);
                }
                String limitMonth = attributes.getValue("limitMonth");
                if (!TextUtils.isEmpty(limitMonth)) {
                    methodInfo.limitMonth = Float.valueOf(limitMonth);
                }
                String testLimitDay = attributes.getValue("testLimitDay");
                if (!TextUtils.isEmpty(testLimitDay)) {
                    methodInfo.testLimitDay = Float.valueOf(testLimitDay);
                }
                String testLimitMonth = attributes.getValue("testLimitMonth");
                if (!TextUtils.isEmpty(testLimitMonth)) {
                    methodInfo.testLimitMonth = Float.valueOf(testLimitMonth);
                }
                methodInfo.iconNormal = attributes.getValue("iconNormal");
                methodInfo.iconOnClick = attributes.getValue("iconOnClick");
                String isEnabled = attributes.getValue("isEnabled");
                // Enabled by default: only "false" (any case) or "0" disables a method, so an
                // absent attribute means enabled.
                if ("false".equalsIgnoreCase(isEnabled) || "0".equals(isEnabled)) {
                    methodInfo.isEnabled = false;
                } else {
                    methodInfo.isEnabled = true;
                }
                // Both collections hold the same PluginInfo object, so a change made through one
                // is visible through the other.
                methodsById.put(methodInfo.methodId, methodInfo);
                methodList.add(methodInfo);
            }
        }

        /**
         * Returns the live collection rather than a copy.
         */
        public final SparseArray<PluginInfo> getMethodsById() {
            return methodsById;
        }

        public final ArrayList<PluginInfo> getMethodList() {
            return methodList;
        }
    }
}

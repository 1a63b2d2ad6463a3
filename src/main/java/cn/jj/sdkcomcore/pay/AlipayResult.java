/*
 * Pulls resultStatus and memo out of an Alipay answer string. Each value is found by looking for
 * "key={" and taking the text up to the next "}". A null string leaves both values empty.
 */
package cn.jj.sdkcomcore.pay;

/**
 * Alipay's answer text, "resultStatus={9000};result={...};memo={...}", read by field. A field that
 * is missing reads as "".
 */
public class AlipayResult {
    private String resultStatus = "";
    private String memo = "";

    public AlipayResult(String rawResult) {
        if (null == rawResult) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
    }

    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        // The first "}" after the value ends it, so a value that contains "}" is cut there. For
        // example, "memo={a}b}" gives "a".
        int end = rawResult.indexOf("}", start);
        if (end < 0) {
            return "";
        }
        return rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}

/*
 * Collects int constants for SMS purposes, nickname-change types and common result codes.
 */
package cn.jj.jjgamesdk;

public class TKAPIConst {
    /**
     * SMS values repeat across names: RESETPW and REGISTER are both 1, and LOGINVERIFY and
     * UPGRADEGUEST are both 2. A number alone therefore does not identify one constant.
     */
    public static final int SMSACTION_RESETPW = 1;
    public static final int SMSACTION_LOGINVERIFY = 2;
    public static final int SMSACTION_REGISTER = 1;
    public static final int SMSACTION_UPGRADEGUEST = 2;
    public static final int SMSACTION_BINDPHONENUMBER = 3;
    public static final int SMSACTION_PHONESMSLOGIN = 4;

    public static final int MODIFY_NICKNAMETYPE_CUSTOM = 1;
    public static final int MODIFY_NICKNAMETYPE_RECOMMEND = 2;
    public static final int MODIFY_NICKNAMETYPE_EMEND = 3;

    /**
     * Result codes run from 0 to 7, with 0 meaning success.
     */
    public static final int RESULT_COMMONERRCODE_SUCCESS = 0;
    public static final int RESULT_COMMONERRCODE_FAILED = 1;
    public static final int RESULT_COMMONERRCODE_SDKUNINIT = 2;
    public static final int RESULT_COMMONERRCODE_NETWORKUNAVAILABLE = 3;
    public static final int RESULT_COMMONERRCODE_NOCONNECTSERVER = 4;
    public static final int RESULT_COMMONERRCODE_PARAMERROR = 5;
    public static final int RESULT_COMMONERRCODE_NOLOGIN = 6;
    public static final int RESULT_COMMONERRCODE_REPEATLOGIN = 7;

}

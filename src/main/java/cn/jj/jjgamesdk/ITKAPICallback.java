/*
 * Defines the listener that an SDK user supplies. Three no-argument methods report connection
 * success, connection failure and disconnection, and onMsgResp delivers every other reply. The int
 * fields are the values that onMsgResp's first argument takes, so the receiver can tell which kind
 * of request the error code and body string belong to.
 */
package cn.jj.jjgamesdk;

public interface ITKAPICallback {
    /**
     * Fields of an interface are implicitly public, static and final, so these codes are constants
     * even without the final keyword. Codes 1 to 32 are consecutive with no gaps.
     */
    public static int TKAPICallback_MsgRespType_Register = 1;
    public static int TKAPICallback_MsgRespType_UpgradeGuestAccount = 2;
    public static int TKAPICallback_MsgRespType_LoginWithGuestAccount = 3;
    public static int TKAPICallback_MsgRespType_Login = 4;
    public static int TKAPICallback_MsgRespType_LoginWithSSO = 5;
    public static int TKAPICallback_MsgRespType_LoginWithPhoneNumAndSMSCode = 6;
    public static int TKAPICallback_MsgRespType_GetSSOReqToken = 7;
    public static int TKAPICallback_MsgRespType_GetSSOTempTicket = 8;
    public static int TKAPICallback_MsgRespType_ModifyPassword = 9;
    public static int TKAPICallback_MsgRespType_ResetPassword = 10;
    public static int TKAPICallback_MsgRespType_GetSMSCode = 11;
    public static int TKAPICallback_MsgRespType_QueryBoundPhoneNum = 12;
    public static int TKAPICallback_MsgRespType_GetRecommendedNicknames = 13;
    public static int TKAPICallback_MsgRespType_EmendNickname = 14;
    public static int TKAPICallback_MsgRespType_BindPhoneNumber = 15;
    public static int TKAPICallback_MsgRespType_IsPhoneNumberOccupied = 16;
    public static int TKAPICallback_MsgRespType_IsPasswordExist = 17;
    public static int TKAPICallback_MsgRespType_ModifyNickname = 18;
    public static int TKAPICallback_MsgRespType_GetAccountState = 19;
    public static int TKAPICallback_MsgRespType_GetOidReqToken = 20;
    public static int TKAPICallback_MsgRespType_QueryNicknameAvailable = 21;
    public static int TKAPICallback_MsgRespType_QueryModifyNicknamePermission = 22;
    public static int TKAPICallback_MsgRespType_Relogin = 23;
    public static int TKAPICallback_MsgRespType_LoginWithWeChat = 24;
    public static int TKAPICallback_MsgRespType_LoginWithQQ = 25;
    public static int TKAPICallback_MsgRespType_ModifyFigureID = 26;
    public static int TKAPICallback_MsgRespType_QueryRealIDFlag = 27;
    public static int TKAPICallback_MsgRespType_CheckRealIDCondition = 28;
    public static int TKAPICallback_MsgRespType_GetRealIDInfo = 29;
    public static int TKAPICallback_MsgRespType_AuthRealIDInfo = 30;
    public static int TKAPICallback_MsgRespType_SetRealIDInfo = 31;
    public static int TKAPICallback_MsgRespType_QueryFinanceInfo = 32;
    /**
     * Numbering jumps from 32 to 51, so values 33 to 50 are unused. All 40 codes in the interface
     * are distinct.
     */
    public static int TKAPICallback_MsgRespType_GetGoodsList = 51;
    public static int TKAPICallback_MsgRespType_PayOrder = 52;
    public static int TKAPICallback_MsgRespType_SelectPayMethod = 53;
    /**
     * The next group begins at 71, leaving 54 to 70 unused.
     */
    public static int TKAPICallback_MsgRespType_RegisterForMsg = 71;
    public static int TKAPICallback_MsgRespType_SendMsgReceipt = 72;
    public static int TKAPICallback_MsgRespType_PushMsgCont = 73;
    /**
     * The last group begins at 91, and the highest code is 92.
     */
    public static int TKAPICallback_MsgRespType_OpenRewardPage = 91;
    public static int TKAPICallback_MsgRespType_OpenSubmissionPage = 92;

    /**
     * 连接成功
     */
    void onConnectSuccess();

    /**
     * 连接失败
     */
    void onConnectFailed();


    /**
     * 连接断开
     */
    void onDisconnect();

    /**
     * 收到协议
     *
     * msgRespType: 协议类型 [取值参考 `ITKAPICallback` 定义] <br>
     * msgErrCode: 错误码 <br>
     * msgRespBody: 回调参数
     */
    void onMsgResp(int msgRespType, int msgErrCode, String msgRespBody);
}

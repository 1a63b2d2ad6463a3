/*
 * Declares the Java side of a native kernel: connection setup (open, timeouts, reconnection count,
 * server addresses), account actions such as register, login and password changes, and message and
 * pay queries. Every method is native, so calling one before the library that implements it is
 * loaded throws UnsatisfiedLinkError. Most actions return an int status, and byte arrays carry
 * request and reply payloads whose layout this class does not fix.
 */
package cn.jj.www.jjopenplatformkernel;

public class KernelInterface {
	public native int init();

	public native boolean isOpen();
	
	public native int open();

	public native void close();

	/**
	 * Takes the KernelEventCallback whose OnNotify methods feed KernelNotify; that callback must
	 * be built on a thread with a Looper, because KernelNotify is a Handler.
	 */
	public native int setSDKNotifyInterface(KernelEventCallback cb);

	public native int setReconnectionNum(int num);

	public native int setTimeoutInfo(int timeoutPeerCnt,int timeoutInterval);

	/**
	 * The port is a Java short, which is signed, so ports above 32767 arrive as negative values:
	 * 8080 passes as is, but 40000 is passed as -25536.
	 */
	public native int setSasAddrInfo(String sasIP,short sasPort);

	public native int setSvrInfo(byte locationCount);

	public native int setLocalInfoSavePath(String localInfoPath);

	public native int importOldData(byte[] bFilePath);

	public native byte[] getCurrentUserLoginInfo();

	public native byte[] getRecentUserLoginInfoList(int maxCount);
	
	public native int removeUserFromRecentList(String uin);
	
	public native int setSpcialCode(String spcialCode);
	
	public native boolean isHaveSpcialCode();
	
	public native int setDeviceInfo(byte[] DeviceInfo);
	
	public native int register(byte[] registerInfo);


	public native int upgradeRegister(byte[] registerInfo);

	public native boolean IsLogin();
	
	public native int autoLogin();

	public native int login(byte redirectInfo, byte[] UA);

	public native int logout();

	public native int getRequestToken(byte[] queryInfo);

	public native int getTicket();

	public native int modifyPassword(byte[] modifyPasswordInfo);

	public native int resetPassword(byte[] resetPasswordInfo);
	
	public native int getSMSCheckCode(byte[] smsCodeInfo);
	
	public native int queryBindMobile(byte[] phoneNum);
	
	public native int getAdviseNickname(byte[] nickname);
	
	public native byte[] buildHeadImgUrl(int picsiz);

	public native int bindMobile(byte[] bindInfo);
	
	public native int queryMobileBindInfo(byte[] mobileNum);
	
	public native int queryNicknameModifyCondition();
	
	public native int modifyNickname(byte[] nickname);
	
	public native int getAccountState();
	
	public native int getAOSToken();
	
	public native int checkName(byte[] nameInfo);
	
	public native int allPartnerUserLogin(byte[] allPartnerUserLoginInfo);
	
	public native int getRealIDInfo(byte[] realIDInfo);
	
	public native int authRealIDInfo(byte[] autoInfo);
	
	public native int setRealIDInfo(byte[] realIDInfo);
	
	public native int modifyFigureID(byte[] figureIDInfo);

	public native int excPayOrderForVirtualGoods(byte[] excInfo);

	public native boolean isExistPayConfInfo();
	
	public native byte[] getPayConfInfo();
	
	public native int queryPayConfInfo(byte[] queryInfo);
	
	public native int queryMGWInfo(byte[] queryInfo);
	
	public native int regMsgRecv(byte[] regMsgRecvInfo);
	
	public native int sendMsgReceipt(byte[] MsgReceiptInfo);
	
	/**
	 * maxCount bounds the query; the reply comes back directly as bytes rather than as an int
	 * status.
	 */
	public native byte[] queryMsg(int maxCount);
	
	public native int deleteMsg(byte[] deleteMsgInfo);
	
	public native int queryRealIDFlag(byte[] uin);
	
	public native int checkRealIDCondition(byte[] cardIDInfo);
}

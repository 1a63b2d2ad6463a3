/*
 * Moves kernel events onto the thread of the Looper this Handler was created with and routes them
 * to a single KernelNotifyListener. The notify methods may be called from any thread: each packs
 * its event into a Message (what 0 to 3 carry the error code boxed in obj; what 4 carries type in
 * arg1, code in arg2 and text in obj) and queues it. handleMessage unpacks it on the Handler's
 * thread, and notifyMsgDeal remaps low error codes and picks the listener method by type. Events
 * that arrive while no listener is set are dropped, not held.
 */
package cn.jj.www.jjopenplatformkernel;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class KernelNotify extends Handler {
	/**
	 * Stays null until setListener gets a non-null listener; once set, it can be replaced but
	 * never cleared, because setListener ignores null.
	 */
	private KernelNotifyListener mListener = null;
	
	/**
	 * Uses Handler's no-argument constructor, which binds to the current thread's Looper and
	 * throws a RuntimeException if that thread has none.
	 */
	public KernelNotify() {
	}

	public void setListener(KernelNotifyListener listener)
	{
		if (listener == null)
		{
			return;
		}
		mListener = listener;
	}
	
	public void notifyConnectSuccess(int error){
		// The int is boxed into an Integer in obj, and handleMessage casts it back, so what 0 to 3
		// must always be sent with an Integer payload.
		sendMessage(obtainMessage(0, error));
	}

	public void notifyConnectExceededRetryCount(int error){
		sendMessage(obtainMessage(1, error));	
	}
	
	public void notifyTimeout(int error){
		sendMessage(obtainMessage(2, error));
	}
	
	public void notifyDisconnect(int error){
		sendMessage(obtainMessage(3, error));
	}
	
	public void notifyMsg(int iType, int errCode, byte[] msg)
	{
		// Bytes are decoded with the platform default charset (UTF-8 on Android); a null array
		// becomes an empty string, so listeners get empty text rather than null.
		if (msg != null) {
			sendMessage(obtainMessage(4,iType,errCode,new String(msg)));
		} else {
			sendMessage(obtainMessage(4,iType,errCode,new String()));
		}
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// what 0 goes to onConnectSuccess, 1 to onConnectExceededRetryCount, 2 to onTimeout, 3 to
		// onDisconnect, and 4 to routing by type. Any other code is ignored.
		switch(msg.what)
		{
		// The listener is read when the message is handled, not when it was sent, so a listener
		// set after the event was queued still receives it.
		case 0:
			if(null != mListener )
			{
				mListener.onConnectSuccess(((Integer) msg.obj).intValue());
			}
			break;
		case 1:
			if(null != mListener )
			{
				mListener.onConnectExceededRetryCount(((Integer) msg.obj).intValue());
			}
			break;
		case 2:
			if(null != mListener )
			{
				mListener.onTimeout(((Integer) msg.obj).intValue());
			}
			break;
		case 3:
			if(null != mListener )
			{
				mListener.onDisconnect(((Integer) msg.obj).intValue());
			}
			break;
		case 4:
			// No listener check here; notifyMsgDeal does its own after remapping the code.
			this.notifyMsgDeal(msg.arg1,msg.arg2,(String)msg.obj);
			break;
		}
	}
	
	private void notifyMsgDeal(int iType, int errCode, String msg)
	{
		// Non-zero error codes below 1000 are reported as the generic code 1001
		if ( errCode != 0 && errCode < 1000 )
		{
			Log.e("KernelNotify","notifyMsgDeal trans errCode:"+errCode);
			errCode = 1001;
		}
		
		if(null == mListener )
		{
			return;
		}
		// Unlisted types such as 2 to 5 or 13 to 18 are dropped without a log.
		switch ( iType )
		{
		// Each type calls exactly one listener method with the same (errCode, msg) pair; a new
		// type needs both a case here and a method in KernelNotifyListener.
		case 1:
			mListener.onEvent1(errCode,msg);
			break;
		case 6:
			mListener.onEvent6(errCode,msg);
			break;
		case 7:
			mListener.onLoginEvent(errCode,msg);
			break;
		case 8:
			mListener.onRegisterEvent(errCode,msg);
			break;
		case 9:
			mListener.onSmsLoginEvent(errCode,msg);
			break;
		case 10:
			mListener.onQuickLoginEvent(errCode,msg);
			break;
		case 11:
			mListener.onSsoLoginEvent(errCode,msg);
			break;
		case 12:
			mListener.onAccountEvent(errCode,msg);
			break;
		case 19:
			mListener.onTokenEvent(errCode,msg);
			break;
		case 20:
			mListener.onGetSSOTempTicketEvent(errCode,msg);
			break;
		case 21:
			mListener.onUserInfoEvent(errCode,msg);
			break;
		case 22:
			mListener.onCaptchaEvent(errCode,msg);
			break;
		case 23:
			mListener.onGetSmsCheckCodeEvent(errCode,msg);
			break;
		case 24:
			mListener.onAdviseNicknameEvent(errCode,msg);
			break;
		case 25:
			mListener.onNeedAdviseNicknameEvent(errCode,msg);
			break;
		case 26:
			mListener.onRealNameEvent(errCode,msg);
			break;
		case 27:
			mListener.onModifyPasswordEvent(errCode,msg);
			break;
		case 28:
			mListener.onBindMobileEvent(errCode,msg);
			break;
		case 29:
			mListener.onQueryMobileBindInfoEvent(errCode,msg);
			break;
		case 30:
			mListener.onFriendListEvent(errCode,msg);
			break;
		case 31:
			mListener.onGuestLoginEvent(errCode,msg);
			break;
		case 32:
			mListener.onAccountStateEvent(errCode,msg);
			break;
		case 33:
			mListener.onPartnerUserLoginEvent(errCode,msg);
			break;
		case 34:
			mListener.onAccountLinkEvent(errCode,msg);
			break;
		case 35:
			mListener.onAccountUnlinkEvent(errCode,msg);
			break;
		case 36:
			mListener.onPayEvent(errCode,msg);
			break;
		case 37:
			mListener.onBindEvent(errCode,msg);
			break;
		case 38:
			mListener.onAllPartnerUserLoginEvent(errCode,msg);
			break;
		case 39:
			mListener.onExitEvent(errCode,msg);
			break;
		case 40:
			mListener.onFinanceInfoEvent(errCode,msg);
			break;
		case 41:
			mListener.onPayConfEvent(errCode,msg);
			break;
		// Types above 100 fall in bands (106, 156, 206 to 214, 251 to 253); numbers between them,
		// such as 107 or 215, are dropped like the other unlisted types.
		case 106:
			mListener.onLogoutEvent(errCode,msg);
			break;
		case 156:
			mListener.onAuthorizeEvent(errCode,msg);
			break;
		case 206:
			mListener.onMsgRegisterEvent(errCode,msg);
			break;
		case 207:
			mListener.onEvent207(errCode,msg);
			break;
		case 208:
			mListener.onEvent208(errCode,msg);
			break;
		case 209:
			mListener.onEvent209(errCode,msg);
			break;
		case 210:
			mListener.onEvent210(errCode,msg);
			break;
		case 211:
			mListener.onMsgPushEvent(errCode,msg);
			break;
		case 212:
			mListener.onEvent212(errCode,msg);
			break;
		case 213:
			mListener.onEvent213(errCode,msg);
			break;
		case 214:
			mListener.onMsgReceiptEvent(errCode,msg);
			break;
		case 251:
			mListener.onEvent251(errCode,msg);
			break;
		case 252:
			mListener.onEvent252(errCode,msg);
			break;
		case 253:
			mListener.onEvent253(errCode,msg);
			break;
		}
	}
	/**
	 * Callbacks run on the Handler's thread. The four connection methods get only an error code;
	 * the rest get the remapped error code and the message text, which is never null when it came
	 * through notifyMsg. An implementation must supply every method, even for types it ignores.
	 */
	public interface KernelNotifyListener
	{
		public void onConnectSuccess(int error);
		
		public void onConnectExceededRetryCount(int error);

		public void onTimeout(int error);
		
		public void onDisconnect(int error);

		public void onEvent1(int error, String msg);

		public void onEvent6(int error, String msg);

		public void onLoginEvent(int error, String msg);
		
		public void onRegisterEvent(int error, String msg);

		public void onSmsLoginEvent(int error, String msg);
		
		public void onQuickLoginEvent(int error, String msg);
		
		public void onSsoLoginEvent(int error, String msg);
		
		public void onAccountEvent(int error, String msg);

		public void onTokenEvent(int error, String msg);

		public void onGetSSOTempTicketEvent(int error, String msg);
		
		public void onUserInfoEvent(int error, String msg);
		
		public void onCaptchaEvent(int error, String msg);
		
		public void onGetSmsCheckCodeEvent(int error, String msg);
		
		public void onAdviseNicknameEvent(int error, String msg);
		
		public void onNeedAdviseNicknameEvent(int error, String msg);
		
		public void onRealNameEvent(int error, String msg);
		
		public void onModifyPasswordEvent(int error, String msg);
		
		public void onBindMobileEvent(int error, String msg);
		
		public void onQueryMobileBindInfoEvent(int error, String msg);
		
		public void onFriendListEvent(int error, String msg);
		
		public void onGuestLoginEvent(int error, String msg);
		
		public void onAccountStateEvent(int error, String msg);
		
		public void onPartnerUserLoginEvent(int error, String msg);
		
		public void onAccountLinkEvent(int error, String msg);
		
		public void onAccountUnlinkEvent(int error, String msg);
		
		public void onPayEvent(int error, String msg);
		
		public void onBindEvent(int error, String msg);
		
		public void onAllPartnerUserLoginEvent(int error, String msg);
		
		public void onExitEvent(int error, String msg);
		
		public void onFinanceInfoEvent(int error, String msg);
		
		public void onPayConfEvent(int error, String msg);
		
		public void onLogoutEvent(int error, String msg);

		public void onAuthorizeEvent(int error, String msg);

		public void onMsgRegisterEvent(int error, String msg);
		
		public void onEvent207(int error, String msg);
		
		public void onEvent208(int error, String msg);
		
		public void onEvent209(int error, String msg);
		
		public void onEvent210(int error, String msg);
		
		public void onMsgPushEvent(int error, String msg);
		
		public void onEvent212(int error, String msg);
		
		public void onEvent213(int error, String msg);
		
		public void onMsgReceiptEvent(int error, String msg);

		public void onEvent251(int error, String msg);
		
		public void onEvent252(int error, String msg);
		
		public void onEvent253(int error, String msg);
	}
}

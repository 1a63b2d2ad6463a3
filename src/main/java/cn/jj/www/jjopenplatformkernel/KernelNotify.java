package cn.jj.www.jjopenplatformkernel;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Moves kernel events onto the thread whose Looper it was built on and hands them to a single
 * listener. The no-arg constructor binds to the current thread's Looper and throws if that thread
 * has none.
 */
public class KernelNotify extends Handler {
	private KernelNotifyListener mListener = null;
	
	public KernelNotify() {
	}

	public void setListener(KernelNotifyListener listener)
	{
		// A null listener is ignored, so a set listener cannot be cleared here. The last non-null
		// listener wins.
		if (listener == null)
		{
			return;
		}
		mListener = (KernelNotifyListener)listener;
	}
	
	public void notifyConnectSuccess(int error){
		// The int is boxed to Integer in msg.obj and handleMessage unboxes it, so what codes 0 to
		// 3 must always carry an Integer.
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
		// Bytes decode with the platform default charset. A null payload becomes an empty string,
		// so listeners never see null.
		if (msg != null) {
			sendMessage(obtainMessage(4,iType,errCode,new String(msg)));
		} else {
			sendMessage(obtainMessage(4,iType,errCode,new String()));
		}
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// what codes do not match the listener numbering: 0 goes to onEvent1, 1 to onEvent6, 2 to
		// onEvent7, 3 to onEvent8, and 4 to routing by type. Any other code is ignored.
		switch(msg.what)
		{
		case 0:
			// The listener is checked when the message is handled, not when it is posted. If none
			// is set by then, the event is lost.
			if(null != mListener )
			{
				mListener.onEvent1(((Integer) msg.obj).intValue());
			}
			break;
		case 1:
			if(null != mListener )
			{
				mListener.onEvent6(((Integer) msg.obj).intValue());
			}
			break;
		case 2:
			if(null != mListener )
			{
				mListener.onEvent7(((Integer) msg.obj).intValue());
			}
			break;
		case 3:
			if(null != mListener )
			{
				mListener.onEvent8(((Integer) msg.obj).intValue());
			}
			break;
		case 4:
			this.notifyMsgDeal(msg.arg1,msg.arg2,(String)msg.obj);
			break;
		}
	}
	
	private void notifyMsgDeal(int iType, int errCode, String msg)
	{
		// Non-zero error codes below 1000 are reported as the generic code 1001
		if ( errCode != 0 && errCode < 1000 )
		{
			// Negative codes are remapped too, so -5 becomes 1001, while 0 and 1000 pass
			// unchanged. This runs before the listener check, so it is logged even when no
			// listener is set.
			Log.e("KernelNotify","notifyMsgDeal trans errCode:"+errCode);
			errCode = 1001;
		}
		
		if(null == mListener )
		{
			return;
		}
		// Listener method numbers differ from iType up to 12 (1 goes to onEvent9, 6 to onEvent10,
		// 12 to onEvent16) and match from 19 on. Unlisted types such as 2 to 5 or 13 to 18 are
		// dropped without a log.
		switch ( iType )
		{
		case 1:
			mListener.onEvent9(errCode,msg);
			break;
		case 6:
			mListener.onEvent10(errCode,msg);
			break;
		case 7:
			mListener.onEvent11(errCode,msg);
			break;
		case 8:
			mListener.onEvent12(errCode,msg);
			break;
		case 9:
			mListener.onEvent13(errCode,msg);
			break;
		case 10:
			mListener.onEvent14(errCode,msg);
			break;
		case 11:
			mListener.onEvent15(errCode,msg);
			break;
		case 12:
			mListener.onEvent16(errCode,msg);
			break;
		case 19:
			mListener.onEvent19(errCode,msg);
			break;
		case 20:
			mListener.onEvent20(errCode,msg);
			break;
		case 21:
			mListener.onEvent21(errCode,msg);
			break;
		case 22:
			mListener.onEvent22(errCode,msg);
			break;
		case 23:
			mListener.onEvent23(errCode,msg);
			break;
		case 24:
			mListener.onEvent24(errCode,msg);
			break;
		case 25:
			mListener.onEvent25(errCode,msg);
			break;
		case 26:
			mListener.onEvent26(errCode,msg);
			break;
		case 27:
			mListener.onEvent27(errCode,msg);
			break;
		case 28:
			mListener.onEvent28(errCode,msg);
			break;
		case 29:
			mListener.onEvent29(errCode,msg);
			break;
		case 30:
			mListener.onEvent30(errCode,msg);
			break;
		case 31:
			mListener.onEvent31(errCode,msg);
			break;
		case 32:
			mListener.onEvent32(errCode,msg);
			break;
		case 33:
			mListener.onEvent33(errCode,msg);
			break;
		case 34:
			mListener.onEvent34(errCode,msg);
			break;
		case 35:
			mListener.onEvent35(errCode,msg);
			break;
		case 36:
			mListener.onEvent36(errCode,msg);
			break;
		case 37:
			mListener.onEvent37(errCode,msg);
			break;
		case 38:
			mListener.onEvent38(errCode,msg);
			break;
		case 39:
			mListener.onEvent39(errCode,msg);
			break;
		case 40:
			mListener.onEvent40(errCode,msg);
			break;
		case 41:
			mListener.onEvent41(errCode,msg);
			break;
		case 106:
			mListener.onEvent106(errCode,msg);
			break;
		case 156:
			mListener.onEvent156(errCode,msg);
			break;
		case 206:
			mListener.onEvent206(errCode,msg);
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
			mListener.onEvent211(errCode,msg);
			break;
		case 212:
			mListener.onEvent212(errCode,msg);
			break;
		case 213:
			mListener.onEvent213(errCode,msg);
			break;
		case 214:
			mListener.onEvent214(errCode,msg);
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
	public interface KernelNotifyListener
	{
		public void onEvent1(int error);
		
		public void onEvent6(int error);

		public void onEvent7(int error);
		
		public void onEvent8(int error);

		public void onEvent9(int error, String msg);

		public void onEvent10(int error, String msg);

		public void onEvent11(int error, String msg);
		
		public void onEvent12(int error, String msg);

		public void onEvent13(int error, String msg);
		
		public void onEvent14(int error, String msg);
		
		public void onEvent15(int error, String msg);
		
		public void onEvent16(int error, String msg);

		public void onEvent19(int error, String msg);

		public void onEvent20(int error, String msg);
		
		public void onEvent21(int error, String msg);
		
		public void onEvent22(int error, String msg);
		
		public void onEvent23(int error, String msg);
		
		public void onEvent24(int error, String msg);
		
		public void onEvent25(int error, String msg);
		
		public void onEvent26(int error, String msg);
		
		public void onEvent27(int error, String msg);
		
		public void onEvent28(int error, String msg);
		
		public void onEvent29(int error, String msg);
		
		public void onEvent30(int error, String msg);
		
		public void onEvent31(int error, String msg);
		
		public void onEvent32(int error, String msg);
		
		public void onEvent33(int error, String msg);
		
		public void onEvent34(int error, String msg);
		
		public void onEvent35(int error, String msg);
		
		public void onEvent36(int error, String msg);
		
		public void onEvent37(int error, String msg);
		
		public void onEvent38(int error, String msg);
		
		public void onEvent39(int error, String msg);
		
		public void onEvent40(int error, String msg);
		
		public void onEvent41(int error, String msg);
		
		public void onEvent106(int error, String msg);

		public void onEvent156(int error, String msg);

		public void onEvent206(int error, String msg);
		
		public void onEvent207(int error, String msg);
		
		public void onEvent208(int error, String msg);
		
		public void onEvent209(int error, String msg);
		
		public void onEvent210(int error, String msg);
		
		public void onEvent211(int error, String msg);
		
		public void onEvent212(int error, String msg);
		
		public void onEvent213(int error, String msg);
		
		public void onEvent214(int error, String msg);

		public void onEvent251(int error, String msg);
		
		public void onEvent252(int error, String msg);
		
		public void onEvent253(int error, String msg);
	}
}

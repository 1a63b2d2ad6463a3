/*
 * Receives connection and message events through its OnNotify methods and passes each one to a
 * KernelNotify it owns, which queues it for delivery to a registered listener. The null checks and
 * log lines in every method cover a missing KernelNotify, though the constructor always creates
 * one.
 */
package cn.jj.www.jjopenplatformkernel;

import android.util.Log;

public class KernelEventCallback {
	private KernelNotify mKernelNotify;
	
	public KernelEventCallback()
	{
		// Created here, so this object must be built on a thread that has a Looper, and listener
		// callbacks later run on that thread.
		mKernelNotify = new KernelNotify();
	}
	
	public void setEventListen(KernelNotify.KernelNotifyListener listener)
	{
		if (mKernelNotify != null)
		{
			mKernelNotify.setListener(listener);
		}
		else
			Log.i("KernelEventCallback","KernelEventCallback:setEventListen mKernelNotify == null");
	}
	
	public void OnNotifyConnectSuccess(int error){
		if (mKernelNotify != null) {
			mKernelNotify.notifyConnectSuccess(error);
		}
		else
			Log.i("KernelEventCallback","KernelEventCallback:OnNotifyConnectSuccess mKernelNotify == null");
	}
	
	public void OnNotifyConnectExceededRetryCount(int error){
		if (mKernelNotify != null) {
			mKernelNotify.notifyConnectExceededRetryCount(error);
		}
		else
			Log.i("KernelEventCallback","KernelEventCallback:OnNotifyConnectExceededRetryCount mKernelNotify == null");
	}
	
	public void OnNotifyTimeout(int error){
		if (mKernelNotify != null) {
			mKernelNotify.notifyTimeout(error);
		}
		else
			Log.i("KernelEventCallback","KernelEventCallback:OnNotifyTimeout mKernelNotify == null");
	}

	public void OnNotifyDisconnect(int error){
		if (mKernelNotify != null) {
			mKernelNotify.notifyDisconnect(error);
		}
		else
			Log.i("KernelEventCallback","KernelEventCallback:OnNotifyDisconnect mKernelNotify == null");
	}
	
	/**
	 * A null msg is allowed; KernelNotify turns it into an empty string.
	 */
	public void OnNotifyMsg(int iType, int errCode, byte[] msg)
	{
		if (mKernelNotify != null) {
			mKernelNotify.notifyMsg(iType,errCode,msg);
		}
		else
			Log.i("KernelEventCallback","KernelEventCallback:OnNotifyMsg mKernelNotify == null");
	}
}

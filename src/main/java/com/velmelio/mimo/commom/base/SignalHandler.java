/*
 * Delivers only the most recent of several messages that share a what code. Each signal send
 * increases a counter for that what and stamps the new count into arg1, and handleMessage passes a
 * message to the subclass only while its arg1 still equals that counter. The target is held
 * weakly, and either stop or a collected target silences all delivery.
 */
package com.velmelio.mimo.commom.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 信号Hanlder，保证消息的唯一性
 */
public abstract class SignalHandler<T> extends Handler {

	private WeakReference<T> mReference;
	/**
	 * Maps each what to its number of signal sends. Entries are never removed, so the numbering
	 * keeps rising for the handler's lifetime; the map is locked because sends may come from any
	 * thread.
	 */
	private HashMap<Integer, Integer> countSet = new HashMap<Integer, Integer>();
	private boolean isStop = false;
	public SignalHandler(T t) {
		super(Looper.getMainLooper());
		mReference = new WeakReference<T>(t);
	}

	public SignalHandler(T t, Looper looper) {
		super(looper);
		mReference = new WeakReference<T>(t);
	}

	public void sendSignalMessage(Message msg) {
		if (msg != null) {
			int msgCount;
			synchronized (countSet) {
				if (countSet.get(msg.what) == null) {
					msgCount = 1;
					countSet.put(msg.what, msgCount);
				} else {
					msgCount = countSet.get(msg.what) + 1;
					countSet.put(msg.what, msgCount);
				}
			}
			// Overwrites arg1, so callers cannot carry their own value in it. For example, three
			// sends with what 5 get arg1 values 1, 2 and 3, and only the third is handled.
			msg.arg1 = msgCount;
			sendMessage(msg);
		}
	}
	
	public void stop(){
		isStop = true;
	}

	public void sendSignalMessageDelayed(Message msg, long delayTime) {
		if (msg != null) {
			int msgCount;
			synchronized (countSet) {
				if (countSet.get(msg.what) == null) {
					msgCount = 1;
					countSet.put(msg.what, msgCount);
				} else {
					msgCount = countSet.get(msg.what) + 1;
					countSet.put(msg.what, msgCount);
				}
			}
			msg.arg1 = msgCount;
			sendMessageDelayed(msg, delayTime);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (mReference.get() != null && !isStop) {
			super.handleMessage(msg);
			boolean handlerMessage = true;
			synchronized (countSet) {
				// A what never sent through the signal methods has no entry and is always handled.
				// A message with a known what that was sent plainly is compared using whatever
				// arg1 it carries.
				if (countSet.containsKey(msg.what)) {
					final int curMsgCount = countSet.get(msg.what);
					if (curMsgCount == msg.arg1) {
						handlerMessage = true;
					} else {
						handlerMessage = false;
					}
				}
			}
			if (handlerMessage) {
				handleMessage(mReference.get(), msg);
			}
		}
	}

	protected abstract void handleMessage(T t, Message msg);

}

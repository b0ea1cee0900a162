/*
 * Sends an empty message to a Handler on a java.util.Timer background thread, first at once and
 * then every period milliseconds. Only one tick task is active at a time: startTimer cancels any
 * previous task before scheduling a new one. cancel stops the ticks but keeps the Timer, which
 * later startTimer calls reuse.
 */
package com.ralvodor.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 定时向Handler发送消息
 * 
 *
 */
public class HandlerTimer {

	private Timer timer;

	private TickTask timerTask;

	private Handler handler;

	public HandlerTimer(Handler h) {
		this.handler = h;
		this.timer = new Timer();
	}

	public void startTimer(long period) {
		if( timerTask != null ) {
			timerTask.cancel();
			timerTask = null;
		}

		timerTask = new TickTask(handler);
		timer.schedule(timerTask, 0, period);
	}

	public void cancel() {
		if( timerTask != null ) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	private class TickTask extends TimerTask {

		private Handler handler;

		public TickTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.obtainMessage().sendToTarget();
		}

	}
}

package com.dralevan.network;

import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.common.RDAppManager;
import com.dralevan.model.EventData;
import com.dralevan.rdm.RDM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;

/**
 * Sends RDMs to the server and polls it. Every request is an RDM POSTed through RDHttpConnection
 * to the gateway, the body being the RDM's XML; the reply holds one RDM per line. Replies are
 * handled on the connection's thread, so every call returns at once. Each reply or failure sets
 * RDConnectionManager's connection state.
 */
public class RDNetworkHandler {

	private static final String TAG = "RDNetworkHandler";
	private static final long POLLING_INTERVAL = 5000;
	private static RDNetworkHandler instance = null;

	/** The running polling loop, null while polling is off. */
	private volatile Thread pollingThread = null;

	private RDNetworkHandler() {
	}

	public static RDNetworkHandler getInstance() {
		if (instance == null) {
			synchronized (RDNetworkHandler.class) {
				if (instance == null) {
					instance = new RDNetworkHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Every RDM of the reply goes to the models as RDM_RECEIVED.
	 */
	public void sendRDM(RDM rdm) {
		Logger.debug(TAG, "sendRDM : " + rdm.getAction());
		post(rdm, new RDMessageHandler() {
			@Override
			public void updateMessageState(MESSAGE_STATE state, String data) {
				if (state == MESSAGE_STATE.SUCCESS) {
					publish(parseLines(data));
				}
			}
		});
	}

	/**
	 * The first RDM of the reply is dispatched on RDConnectionManager as RDM_RESPONSE named by the
	 * request's action, after the further ones were published; a failure or an unreadable reply
	 * gives CONNECTION_FAILURE named by the request's action.
	 */
	public void sendRDMSync(RDM rdm) {
		final String action = rdm.getAction();
		Logger.debug(TAG, "sendRDMSync : " + action);
		post(rdm, new RDMessageHandler() {
			@Override
			public void updateMessageState(MESSAGE_STATE state, String data) {
				if (state == MESSAGE_STATE.START) {
					return;
				}
				ArrayList<RDM> replies = state == MESSAGE_STATE.SUCCESS ? parseLines(data) : new ArrayList<RDM>();
				RDM response = replies.isEmpty() ? null : replies.remove(0);
				publish(replies);
				EventData d;
				if (response != null) {
					d = new EventData(CommonConstants.ALL_EVENTS.RDM_RESPONSE, action);
					d.setRdm(response);
				} else {
					d = new EventData(CommonConstants.ALL_EVENTS.CONNECTION_FAILURE, action);
				}
				RDConnectionManager.getInstance().dispatchEvent(d);
			}
		});
	}

	/**
	 * The handler gets START, then SUCCESS with the raw reply or FAILED; nothing is published.
	 */
	public void sendRDMSync(RDM rdm, RDMessageHandler handler) {
		Logger.debug(TAG, "sendRDMSync with handler : " + rdm.getAction());
		post(rdm, handler);
	}

	private void post(RDM rdm, RDMessageHandler handler) {
		new RDHttpConnection(new StateHandler(handler), RDAppManager.getInstance().getContext())
				.post(RDConnectionManager.getInstance().getRDMGatewayURL(), rdm.toXML(), false, false);
	}

	/**
	 * Starts the polling loop unless it runs already. The loop asks the polling server, publishes
	 * what it answers, and asks again POLLING_INTERVAL after each answer.
	 */
	public synchronized void startPolling() {
		if (pollingThread != null) {
			return;
		}
		pollingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				poll(Thread.currentThread());
			}
		}, "RDPolling");
		pollingThread.setDaemon(true);
		pollingThread.start();
	}

	public synchronized void stopPolling() {
		if (pollingThread != null) {
			pollingThread.interrupt();
			pollingThread = null;
		}
	}

	private void poll(Thread self) {
		Logger.debug(TAG, "polling started");
		while (pollingThread == self) {
			final CountDownLatch answered = new CountDownLatch(1);
			String url = RDConnectionManager.getInstance().getPollingServerURL()
					+ "?app=" + RDAppManager.getInstance().getApp()
					+ "&partner=" + RDAppManager.getInstance().getPartner()
					+ "&sessionId=" + RDAppManager.getInstance().getSessionId();
			new RDHttpConnection(new StateHandler(new RDMessageHandler() {
				@Override
				public void updateMessageState(MESSAGE_STATE state, String data) {
					if (state == MESSAGE_STATE.SUCCESS) {
						publish(parseLines(data));
					}
					if (state != MESSAGE_STATE.START) {
						answered.countDown();
					}
				}
			}), RDAppManager.getInstance().getContext()).get(url, false, false);
			try {
				answered.await();
				Thread.sleep(POLLING_INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
		}
		Logger.debug(TAG, "polling stopped");
	}

	private static ArrayList<RDM> parseLines(String data) {
		ArrayList<RDM> rdms = new ArrayList<RDM>();
		String[] lines = data.split("\n");
		for (int i = 0; i < lines.length; i++) {
			RDM rdm = RDM.parseRDMMessage(lines[i]);
			if (rdm != null) {
				rdms.add(rdm);
			} else {
				Logger.error(TAG, "unreadable RDM : " + lines[i]);
			}
		}
		return rdms;
	}

	private static void publish(ArrayList<RDM> rdms) {
		for (int i = 0; i < rdms.size(); i++) {
			RDConnectionManager.getInstance().publishRDM(rdms.get(i));
		}
	}

	/**
	 * Sets the connection state from the request's outcome, then hands the state on.
	 */
	private static class StateHandler implements RDMessageHandler {
		private final RDMessageHandler handler;

		StateHandler(RDMessageHandler handler) {
			this.handler = handler;
		}

		@Override
		public void updateMessageState(MESSAGE_STATE state, String data) {
			if (state == MESSAGE_STATE.SUCCESS) {
				RDConnectionManager.getInstance().setConnectionState(RDConnectionManager.CONNECTION_STATE.CONNECTED);
			} else if (state == MESSAGE_STATE.FAILED) {
				RDConnectionManager.getInstance().setConnectionState(RDConnectionManager.CONNECTION_STATE.NOT_CONNECTED);
			}
			handler.updateMessageState(state, data);
		}
	}

	/**
	 * Unzips gzip data to a UTF-8 string.
	 */
	public static String decompress(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

/*
 * Form that sends one text message described by a "rate-N" configuration entry and shows its
 * progress. sendRate reads the entry, shows this form, starts run on a new thread and polls done
 * every 200 ms. run records result 1 on success or 2 on failure and then sets done. The back
 * command also sets done, ending the wait with result still 0, so only a finished send counts as
 * success. The canvas is shown again before sendRate returns.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsForm extends Form implements CommandListener, Runnable {
	private String rateConfig;
	private Command sendCommand= new Command("發送", Command.SCREEN, 1);
	private Command backCommand= new Command("返回", Command.BACK, 2);
	private String address;
	private String payload;
	private StringItem statusItem;
	/**
	 * Written by the sender thread and by the command callback while sendRate polls it, hence
	 * volatile.
	 */
	private volatile boolean done;
	private int result;
	public static Hashtable rateCache;
	/**
	 * When false, rateCache must already hold the "rate-N" entries.
	 */
	public static boolean useAppProperties = true;
	public SmsForm() {
		super("簡訊發送");
		super.addCommand(this.backCommand);
		super.addCommand(this.sendCommand);
		super.setCommandListener(this);
	}
	/**
	 * Looks up "rate-" plus index, for example "rate-3", where a comma-separated value gives the
	 * address first and then the payload prefix; a null suffix uses "001".
	 */
	public final boolean sendRate(int index, String suffix) {
		if (useAppProperties) {
			this.rateConfig = GameApp.midlet.getAppProperty("rate-" + index);
		} else {
			this.rateConfig = (String)rateCache.get("rate-" + index);
		}
		if (this.rateConfig == null) {
			GameApp.log("tag name:" + index + " is not exist !! ");
			return false;
		}
		String[] parts = GameApp.split(this.rateConfig, ',');
		this.address = parts[0];
		// For the entry "A,P" and a null suffix, address becomes A and payload becomes "P001".
		this.payload = parts[1] + (suffix == null ? "001" : suffix);
		this.statusItem = new StringItem("", "");
		super.append(this.statusItem);
		GameApp.showScreen(this);
		if (this.address.length() < 1) {
			this.appendStatus("讀取傳送資料失敗");
			return false;
		}
		this.done = false;
		this.result = 0;
		new Thread(this).start();
		while (!this.done) {
			GameApp.sleep(200L);
		}
		// A failure message stays on screen for 5 seconds before the canvas replaces it.
		if (this.result == 2) {
			GameApp.sleep(5000L);
		}
		GameApp.showScreen(GameApp.canvas);
		if (this.result == 1) {
			return true;
		}
		return false;
	}
	public final void commandAction(Command cmd, Displayable disp) {
		try {
			if (cmd == this.backCommand) {
				this.done = true;
			}
		} catch (Exception e) {
			;
		}
	}
	public final void run() {
		MessageConnection conn = null;
		try {
			// The address is used both as the connection URL and as the message destination.
			conn = (MessageConnection)Connector.open(this.address);
			TextMessage msg = (TextMessage)conn.newMessage("text");
			msg.setAddress(this.address);
			msg.setPayloadText(this.payload);
			this.appendStatus("簡訊發送中...");
			conn.send(msg);
			this.result = 1;
		} catch (Throwable ex) {
			this.appendStatus("傳送錯誤: " + ex.toString());
			this.result = 2;
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (IOException e) {
				;
			}
		}
		this.done = true;
	}
	private void appendStatus(String text) {
		this.statusItem.setText(this.statusItem.getText() + "\n" + text);
	}
}

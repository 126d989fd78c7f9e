package jdev;

/**
 * A billing stand-in for the premium-SMS sender, which needs a billing service that is not
 * available here. It sends nothing and answers unpaid unless a test has called setPaid(true).
 * send walks through the states SMSCanvas shows: 1-3 status lines, then 5 (failed) or 4 (paid).
 */
public class SMSSender {

	private static volatile int smsState = 0;
	private static volatile boolean paid = false;

	private final SMSObserver observer;

	private SMSSender(final SMSObserver observer) {
		this.observer = observer;
	}

	/**
	 * Returns a sender that reports to observer. The type is ignored.
	 */
	public static SMSSender getSMSSender(final SMSObserver observer, final int type) {
		return new SMSSender(observer);
	}

	/**
	 * Returns to state 0, the prompt page.
	 */
	public static void resetAll() {
		smsState = 0;
	}

	/**
	 * 0 prompt, 1-3 status line, 4 paid, 5 failed.
	 */
	public static int getSmsState() {
		return smsState;
	}

	/**
	 * For tests only: makes send answer paid (4). Defaults to false.
	 */
	public static void setPaid(final boolean p) {
		paid = p;
	}

	/**
	 * Sends nothing. Returns 4 (paid) only after setPaid(true), otherwise 5 (failed).
	 */
	public int send(final String url, final String content) {
		smsState = 1;
		observer.notifyInformation("==连接中==");
		smsState = 2;
		observer.notifyInformation("==发送中==");
		smsState = 3;
		observer.notifyInformation("==等待回复==");
		smsState = paid ? 4 : 5;
		return smsState;
	}
}

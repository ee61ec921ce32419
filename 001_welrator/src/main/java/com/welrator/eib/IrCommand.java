package com.welrator.eib;

/**
 * A command of an IR remote (IrRemote): the gateway's text form of the IR code, its repeat and
 * press/release settings and the pauses around it, and the variable of the remote's namespace
 * that stands for it.
 */
public class IrCommand extends VariableOwner {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by IrRemote.addCommand together with the inherited variable; removeCommand clears only
	 * this reference.
	 */
	protected IrRemote remote;
	protected String textCommand;
	protected int minRetransmit;
	protected boolean pressRelease;
	protected int timeoutBeforeSend;
	protected int timeoutAfterSend;
	protected int rtLogLevel;
	protected String rtLogFormatter;

	public IrCommand(String name, String descr) {
		super(name, descr);
	}

	public IrRemote getRemote() {
		return remote;
	}

	public String getTextCommand() {
		return textCommand;
	}

	public void setTextCommand(String textCommand) {
		this.textCommand = textCommand;
	}

	public int getMinRetransmit() {
		return minRetransmit;
	}

	public void setMinRetransmit(int minRetransmit) {
		this.minRetransmit = minRetransmit;
	}

	public boolean getPressRelease() {
		return pressRelease;
	}

	public void setPressRelease(boolean pressRelease) {
		this.pressRelease = pressRelease;
	}

	public int getTimeoutBeforeSend() {
		return timeoutBeforeSend;
	}

	public void setTimeoutBeforeSend(int timeout) {
		// A negative pause is stored as 0; for example, -5 gives 0. The same applies to the pause
		// after sending.
		timeoutBeforeSend = Math.max(timeout, 0);
	}

	public int getTimeoutAfterSend() {
		return timeoutAfterSend;
	}

	public void setTimeoutAfterSend(int timeout) {
		timeoutAfterSend = Math.max(timeout, 0);
	}

	public int getRtLogLevel() {
		return rtLogLevel;
	}

	public void setRtLogLevel(int rtLogLevel) {
		this.rtLogLevel = rtLogLevel;
	}

	public String getRtLogFormatter() {
		return rtLogFormatter;
	}

	public void setRtLogFormatter(String rtLogFormatter) {
		this.rtLogFormatter = rtLogFormatter;
	}
}

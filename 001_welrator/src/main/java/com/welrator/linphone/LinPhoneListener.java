package com.welrator.linphone;

/**
 * Told what the SIP phone does: the call steps as the phone program reports them, the tones
 * received in a call and the five user buttons of the dial dialog.
 */
public interface LinPhoneListener {

    /** an incoming call from remote rings */
    void onRing(String remote);

    /** the phone is calling remote */
    void onDial(String remote);

    /** the call with remote is connected */
    void onConnect(String remote);

    /** the call ended (hung up, declined, busy or not reachable) */
    void onTerminate();

    /** the remote party sent a tone key */
    void onDtmfReceived(String dtmf);

    /**
     * onButton1..onButton5 match the dial dialog's five user buttons, commands 6..10.
     */
    void onButton1();

    void onButton2();

    void onButton3();

    void onButton4();

    void onButton5();
}

/*
 * Names the action label of an analytics event. Each constant holds a fixed display string, and
 * callers send that string through getValue, for example as the action of events built in GAUtil.
 */
package com.renvonor.common.ga;

/**
 * Google Analytics
 *
 */
public enum Action {
    SAMPLE("Search"), SHOW("Show"), CLICK("Click"), CANCEL("Cancel"),SUCCESS("Success"), FAILED("Failed"),
    FACEBOOK("Facebook"), TWITTER("Twitter"), INSTAGRAM("Instagram"), GOOGLE("Google Plus"), GIFTNAME("Gift name"),
    STREAM_FAILED("Stream Failed"), PORTRAIT("Portrait"), HORIZONTAL("Horizontal"), LANDSCAPE("Landscape"),
    UNSUBSCRIBED("UnSubscribed"), SUBSCRIBED("Subscribed"), RECEIVED("Received"), JOIN("Join"), BUY_VIP("Buy VIP"),
    BUY_CAR("Buy CAR"), SESSION_EXPIRED("Session Expired"), STOP("Stop"), START("Start"), QUIT("Quit"),;

	/**
	 * Set once by the constructor. This text, not the constant name, is what reaches the analytics
	 * hit.
	 */
	private String value;
    Action(String v) {
        this.value = v;
    }

    public String getValue() {
        return value;
    }
}

package net.priralix.socket;

/**
 * Receives the reply to one command; fail() is called when no reply can be given.
 */
public interface RespRecevier<T> extends MessageReceiver<T> {

    void fail();
}

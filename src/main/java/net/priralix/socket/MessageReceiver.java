package net.priralix.socket;

/**
 * Receives socket messages on the thread that created the CometClient.
 */
public interface MessageReceiver<T> {

    void receive(T msg);
}

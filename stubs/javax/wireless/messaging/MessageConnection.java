/*
 * Stand-in for the phone's Wireless Messaging API (JSR-120; stubs/, see README): the connection
 * Connector.open returns for an sms:// address. Only the members SmsForm uses are here.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * Creates and sends messages. close() comes from Connection.
 */
public interface MessageConnection extends Connection {

    /**
     * Creates a message of the given type ("text" gives a TextMessage); an unknown type throws
     * IllegalArgumentException.
     */
    Message newMessage(String type);

    /**
     * Sends the message; an IOException means it was not sent.
     */
    void send(Message msg) throws IOException, InterruptedIOException;
}

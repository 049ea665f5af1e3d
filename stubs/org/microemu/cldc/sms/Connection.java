/*
 * Stand-in for the phone's SMS service (stubs/, see README). MicroEmulator's Connector opens an
 * sms:// address through a class of this name (org.microemu.cldc.<scheme>.Connection), and it has
 * none of its own, so SmsForm's Connector.open would fail with "connection [sms] class not found".
 * SmsForm sends an SMS to pay for a purchase; this machine has no phone network and no billing,
 * so the stand-in answers as an unpaid purchase would: every send throws an IOException saying
 * that the message was not sent, and nothing is charged or unlocked.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    /**
     * The sms:// address the connection was opened with; a message without an address of its own
     * goes there.
     */
    private String url;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        Connection connection = new Connection();
        connection.url = name;
        return connection;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("message type not supported: " + type);
        }
        return new Text(url);
    }

    public void send(Message msg) throws IOException {
        if (msg == null) {
            throw new NullPointerException();
        }
        String to = ((Text) msg).address;
        throw new IOException("SMS to " + (to != null ? to : url)
                + " was not sent: there is no SMS service here");
    }

    public void close() throws IOException {
    }

    private static final class Text implements TextMessage {
        String address;
        String payload;

        Text(String address) {
            this.address = address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String data) {
            this.payload = data;
        }
    }
}

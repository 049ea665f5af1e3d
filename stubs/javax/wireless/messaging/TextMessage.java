/*
 * Stand-in for the phone's Wireless Messaging API (JSR-120; stubs/, see README): the text
 * message SmsForm fills. Only the member SmsForm uses is here.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

    void setPayloadText(String data);
}

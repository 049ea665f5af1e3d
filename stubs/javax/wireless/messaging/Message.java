/*
 * Stand-in for the phone's Wireless Messaging API (JSR-120, javax.wireless.messaging; stubs/, see
 * README). Phones that bill by SMS have it, but neither Maven Central nor MicroEmulator serves it,
 * so SmsForm would not compile. Only the members SmsForm uses are here, with the JSR-120 shape.
 */
package javax.wireless.messaging;

/**
 * A message sent through a MessageConnection.
 */
public interface Message {

    /**
     * Sets the destination, an address such as "sms://+123"; null clears it.
     */
    void setAddress(String address);
}

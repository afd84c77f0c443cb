// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (push service, not available here):
// subscribing to a topic does nothing.
package com.google.firebase.messaging;

/**
 * Takes topic subscriptions; no messages are ever received.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Does nothing. */
    public void subscribeToTopic(String topic) {
    }
}

// Stand-in for the Facebook SDK's FacebookException (sign-in service, not available here).
package com.facebook;

/**
 * A sign-in failure.
 */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}

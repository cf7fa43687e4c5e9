// Stand-in for Facebook login (com.facebook): just the members the project calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

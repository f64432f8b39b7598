// Stand-in for the framework's BaseException: the checked error of a business step.
package com.tellelio.core.exception;

public class BaseException extends Exception {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}

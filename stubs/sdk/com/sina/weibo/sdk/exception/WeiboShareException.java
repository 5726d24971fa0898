// Stand-in for the Sina Weibo SDK, which no registry serves; called members only; sends nothing.
package com.sina.weibo.sdk.exception;

/** Unchecked, as in the SDK: thrown when sharing through Weibo cannot work. */
public class WeiboShareException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WeiboShareException(String message) {
        super(message);
    }
}

// Stand-in for the platform's error code: a code and its message pattern.
package kd.bos.exception;

public class ErrorCode {
    private final String message;

    /**
     * The code argument is dropped in this stub, unlike the platform's ErrorCode, which keeps it
     * and returns it from getCode.
     */
    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in for the platform's common error codes.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("bos.error", "%s");
    public static final ErrorCode nullError = new ErrorCode("bos.nullError", "%s");
}

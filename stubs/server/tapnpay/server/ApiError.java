package tapnpay.server;

/** Part of the wallet server replacement (stubs/): a refused request, answered as {"ErrorCode": code, "Message": message}. */
public class ApiError extends Exception {
    public final int errorCode;
    public final int httpStatus;

    public ApiError(int errorCode, String message) {
        this(200, errorCode, message);
    }

    public ApiError(int httpStatus, int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
    }
}

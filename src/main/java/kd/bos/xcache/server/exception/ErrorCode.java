/*
 * A catalogue of numeric error codes, each paired with a message template. Exceptions call format
 * with their arguments to build their message, and expose the code through getErrorCode. Codes are
 * grouped by their hundreds digit, so each range holds one kind of failure.
 */
package kd.bos.xcache.server.exception;

public enum ErrorCode {

    SUCCESS(0, "success with no error."),
    ERROR(1, "Unexpected error: %s"),

    // System level error [11xx]
    ARGUMENT_NOT_VALID(1101, "Argument not valid: %s"),
    SERVER_NOT_RUNNING(1102, "The server is not running"),
    /**
     * Some descriptions begin with an uppercase token such as XCACHEOFFLINE, WRONGTYPE or NOAUTH,
     * which stays at the front of the formatted message.
     */
    SERVER_IS_OFFLINE(1103, "XCACHEOFFLINE The server is offline and no new requests are allowed."),


    // Command invoke error [12xx]
    COMMAND_INVOKE_ERROR(1200, "Error occurred when invoke command: %s"),
    COMMAND_INVOKE_INTERRUPTED_ERROR(1201, "Interrupted occurred when invoke command"),

    COMMAND_INVOKE_ARG_WRONG_TYPE(1202, "WRONGTYPE Operation against a key holding the wrong kind of value"),
    COMMAND_INVOKE_INCREMENT_OVERFLOW(1203, "Increment or decrement would overflow"),
    COMMAND_INVOKE_INCREMENT_STRING(1204, "Value is not an 64-bit signed integer or out of range"),
    COMMAND_INVOKE_INDEX_OUT_OF_RANGE(1205, "ERR index out of range: %s"),
    COMMAND_INVOKE_KEY_NOT_EXISTS(1206, "ERR no such key"),
    COMMAND_INVOKE_INVALID_EXPIRE_TIME(1207, "ERR invalid expire time in %s"),
    COMMAND_INVOKE_INTEGER_SHOULD_NEGATIVE_OR_ZERO(1208, "Value [%s] needs to be an integer greater than or equal to zero"),
    COMMAND_INVOKE_SCAN_MEMORY_USAGE_ARGS_INVALID(1209, "Illegal memory usage format, should like 968, 100K or 1.2M"),
    COMMAND_INVOKE_SET_INVALID_EXPIRE_TIME(1210, "ERR invalid expire time in set, should be an 64-bit positive integer"),

    // Command invalid error [13xx]
    COMMAND_INVALID_ERROR(1300, "Command invalid: %s"),
    COMMAND_UNSUPPORTED_ERROR(1301, "Unsupported command: %s"),

    // Auth error [14xx]
    AUTH_REQUIRED(1401, "NOAUTH Authentication required"),
    AUTH_PASSWORD_ERROR(1402, "Invalid password"),
    AUTH_NO_NEED(1403, "Authentication is not required, perhaps you could check your configuration"),

    // Server rejection [15xx]
    TOO_MANY_CONNECTIONS(1501, "Too many connections, please try again later"),

    // Net protocol error [16xx]
    NET_PROTOCOL_ERROR(1600, "Protocol error: %s"),

    // Result Conversion error [17xx]
    RESULT_CONVERT_FAILED(1701, "Result convert failed: %s")
    ;

    /**
     * A boxed Integer, so getCode returns an object such as 1202, not a primitive.
     */
    private final Integer code;
    private final String desc;

    ErrorCode(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }


    /**
     * String.format ignores surplus arguments, so codes without %s always give their fixed text.
     * For example, ERROR.format("x") gives "Unexpected error: x", while a %s template called with
     * no arguments throws MissingFormatArgumentException.
     */
    public String format(Object... messageArgs){
        return String.format(getDesc(), messageArgs);
    }

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}

package kd.bos.xcache.server.protocol;

/**
 * 
 * 命令掩码
 *
 */
public class CommandMask {

    /**
     * No masks
     */
    public static final int MASK_NONE = 0;

    /**
     * Inner command mask
     */
    public static final int MASK_INNER = 1;

    /**
     * No Auth mask, the command should have no authentication logic
     */
    public static final int MASK_NO_AUTH = 1 << 1;

    /**
     * Data write mask, the command writes data
     */
    public static final int MASK_DATA_WRITE = 1 << 2;

    /**
     * The constants are bit flags meant to be combined with "|". There is no instance.
     */
    private CommandMask() {
    }

}

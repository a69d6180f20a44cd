/*
 * Gives names to integer return codes and maps a raw int back to a name. Each enum constant holds
 * one distinct code from 0 to 40, with 1 unused. The static fields after the constants are
 * aliases: each points at an existing constant instead of adding a code, so several names share
 * one object and values() never lists them. fromReturnCode only ever yields declared constants,
 * never an alias name.
 */
package com.talnobex.teec4java.values;

public enum MobicoreRetCodes {
    MC_DRV_OK(0),
    MC_DRV_ERR_UNKNOWN_DEVICE(7),
    MC_DRV_ERR_NOTIFICATION(2),
    MC_DRV_ERR_NOT_IMPLEMENTED(3),
    MC_DRV_ERR_OUT_OF_RESOURCES(4),
    MC_DRV_ERR_INIT(5),
    MC_DRV_ERR_UNKNOWN(6),
    MC_DRV_ERR_UNKNOWN_SESSION(8),
    MC_DRV_ERR_INVALID_OPERATION(9),
    MC_DRV_ERR_INVALID_RESPONSE(10),
    MC_DRV_ERR_TIMEOUT(11),
    MC_DRV_ERR_NO_FREE_MEMORY(12),
    MC_DRV_ERR_FREE_MEMORY_FAILED(13),
    MC_DRV_ERR_SESSION_PENDING(14),
    MC_DRV_ERR_DAEMON_UNREACHABLE(15),
    MC_DRV_ERR_INVALID_DEVICE_FILE(16),
    MC_DRV_ERR_INVALID_PARAMETER(17),
    MC_DRV_ERR_KERNEL_MODULE(18),
    MC_DRV_ERR_BULK_MAPPING(19),
    MC_DRV_ERR_BULK_UNMAPPING(20),
    MC_DRV_INFO_NOTIFICATION(21),
    MC_DRV_ERR_NQ_FAILED(22),
    MC_DRV_ERR_DAEMON_VERSION(23),
    MC_DRV_ERR_CONTAINER_VERSION(24),
    MC_DRV_ERR_WRONG_PUBLIC_KEY(25),
    MC_DRV_ERR_CONTAINER_TYPE_MISMATCH(26),
    MC_DRV_ERR_CONTAINER_LOCKED(27),
    MC_DRV_ERR_SP_NO_CHILD(28),
    MC_DRV_ERR_TL_NO_CHILD(29),
    MC_DRV_ERR_UNWRAP_ROOT_FAILED(30),
    MC_DRV_ERR_UNWRAP_SP_FAILED(31),
    MC_DRV_ERR_UNWRAP_TRUSTLET_FAILED(32),
    MC_DRV_ERR_DAEMON_DEVICE_NOT_OPEN(33),
    MC_DRV_ERR_TA_ATTESTATION_ERROR(34),
    MC_DRV_ERR_INTERRUPTED_BY_SIGNAL(35),
    MC_DRV_ERR_SERVICE_BLOCKED(36),
    MC_DRV_ERR_SERVICE_LOCKED(37),
    MC_DRV_ERR_SERVICE_KILLED(38),
    MC_DRV_ERR_NO_FREE_INSTANCES(39),
    MC_DRV_ERR_TA_HEADER_ERROR(40);


    /**
     * Aliases are static fields set in textual order after all constants. They use qualified
     * names, so one that pointed at an alias declared further down would still compile and read
     * null; MC_DRV_ERR_MCP_ERROR must stay above every alias that refers to it.
     */
    public final static MobicoreRetCodes MC_DRV_ERR_MCP_ERROR = MobicoreRetCodes.MC_DRV_ERR_DAEMON_UNREACHABLE;

    public final static MobicoreRetCodes MC_DRV_ERR_INVALID_LENGTH = MobicoreRetCodes.MC_DRV_ERR_NO_FREE_MEMORY;

    /**
     * Two hops: MC_DRV_ERR_INVALID_LENGTH resolves to MC_DRV_ERR_NO_FREE_MEMORY, so this alias
     * carries code 12.
     */
    public final static MobicoreRetCodes MC_DRV_ERR_KMOD_NOT_OPEN = MobicoreRetCodes.MC_DRV_ERR_INVALID_LENGTH;


    public final static MobicoreRetCodes MC_DRV_ERR_BUFFER_ALREADY_MAPPED = MobicoreRetCodes.MC_DRV_ERR_BULK_MAPPING;

    public final static MobicoreRetCodes MC_DRV_ERR_BLK_BUFF_NOT_FOUND = MobicoreRetCodes.MC_DRV_ERR_BULK_UNMAPPING;

    public static MobicoreRetCodes MC_DRV_ERR_WSM_NOT_FOUND = MobicoreRetCodes.MC_DRV_ERR_INVALID_PARAMETER;

    public final static MobicoreRetCodes MC_DRV_ERR_DAEMON_WSM_HANDLE_NOT_FOUND = MobicoreRetCodes.MC_DRV_ERR_INVALID_PARAMETER;

    public final static MobicoreRetCodes MC_DRV_ERR_DAEMON_UNKNOWN_SESSION = MobicoreRetCodes.MC_DRV_ERR_UNKNOWN_SESSION;
    
    public static MobicoreRetCodes MC_DRV_ERR_DEVICE_ALREADY_OPEN = MobicoreRetCodes.MC_DRV_ERR_INVALID_OPERATION;

    /**
     * Resolves through MC_DRV_ERR_MCP_ERROR to MC_DRV_ERR_DAEMON_UNREACHABLE, code 15; the other
     * socket, device-file, KMOD and MCI aliases below share that same object.
     */
    public static MobicoreRetCodes MC_DRV_ERR_SOCKET_CONNECT = MobicoreRetCodes.MC_DRV_ERR_MCP_ERROR;

    public static MobicoreRetCodes MC_DRV_ERR_SOCKET_WRITE = MobicoreRetCodes.MC_DRV_ERR_MCP_ERROR;

    public static MobicoreRetCodes MC_DRV_ERR_SOCKET_READ = MobicoreRetCodes.MC_DRV_ERR_MCP_ERROR;

    public static MobicoreRetCodes MC_DRV_ERR_SOCKET_LENGTH = MobicoreRetCodes.MC_DRV_ERR_MCP_ERROR;

    public static MobicoreRetCodes MC_DRV_ERR_DEVICE_FILE_OPEN = MobicoreRetCodes.MC_DRV_ERR_MCP_ERROR;

    /**
     * Resolves through MC_DRV_ERR_DAEMON_WSM_HANDLE_NOT_FOUND to MC_DRV_ERR_INVALID_PARAMETER,
     * code 17, so a raw 17 comes back from fromReturnCode as MC_DRV_ERR_INVALID_PARAMETER.
     */
    public static MobicoreRetCodes MC_DRV_ERR_NULL_POINTER = MobicoreRetCodes.MC_DRV_ERR_DAEMON_WSM_HANDLE_NOT_FOUND;

    public static MobicoreRetCodes MC_DRV_ERR_TCI_TOO_BIG = MobicoreRetCodes.MC_DRV_ERR_DAEMON_WSM_HANDLE_NOT_FOUND;

    public static MobicoreRetCodes MC_DRV_ERR_TCI_GREATER_THAN_WSM = MobicoreRetCodes.MC_DRV_ERR_DAEMON_WSM_HANDLE_NOT_FOUND;

    public static MobicoreRetCodes MC_DRV_ERR_TRUSTLET_NOT_FOUND = MobicoreRetCodes.MC_DRV_ERR_INVALID_DEVICE_FILE;

    public static MobicoreRetCodes MC_DRV_ERR_TRUSTED_APPLICATION_NOT_FOUND = MobicoreRetCodes.MC_DRV_ERR_INVALID_DEVICE_FILE;

    public static MobicoreRetCodes MC_DRV_ERR_DAEMON_KMOD_ERROR = MobicoreRetCodes.MC_DRV_ERR_MCP_ERROR;

    public static MobicoreRetCodes MC_DRV_ERR_DAEMON_MCI_ERROR = MobicoreRetCodes.MC_DRV_ERR_MCP_ERROR;


    private int errorCode;

    private MobicoreRetCodes(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Scans the constants in declaration order and stops at the first match; since the codes are
     * distinct, the result is unique. Any code with no constant, such as 1 or 99, yields
     * MC_DRV_ERR_UNKNOWN, the same result as a raw 6, so the two cases cannot be told apart.
     */
    public static MobicoreRetCodes fromReturnCode(int code) {
        MobicoreRetCodes result = MC_DRV_ERR_UNKNOWN;
        for (MobicoreRetCodes d : MobicoreRetCodes.values()) {
            if (d.getErrorCode() == code) {
                result = d;
                break;
            }
        }
        return result;
    }
}

package com.igaworks.dfinery.constants;

/**
 * dfinery.xml 의 Resource Key 목록
 */
public final class DFDfineryXml {

    /**
     * dfinery.xml 에서 발급받은 서비스 ID 정보(String) Resource Key
     */
    public static final String DFINERY_STRING_SERVICE_ID = "com_igaworks_dfinery_service_id";

    /**
     * dfinery.xml 에서 설정하는 LogLevel 정보(Integer) Resource Key
     */
    public static final String DFINERY_INTEGER_LOG_LEVEL = "com_igaworks_dfinery_log_level";

    /**
     * dfinery.xml 에서 설정하는 기본 Log 출력 여부(Bool) Resource Key
     */
    public static final String DFINERY_BOOL_LOG_ENABLE = "com_igaworks_dfinery_log_enable";

    /**
     * dfinery.xml 에서 설정하는 알림<br>
     * 채널 ID(String) Resource Key
     */
    public static final String DFINERY_STRING_DEFAULT_NOTIFICATION_CHANNEL_ID = "com_igaworks_dfinery_default_notification_channel_id";

    /**
     * dfinery.xml 에서 설정하는 푸시 알림 아이콘(Drawable) Resource Key
     */
    public static final String DFINERY_DRAWABLE_NOTIFICATION_ICON = "com_igaworks_dfinery_notification_icon";

    /**
     * dfinery.xml 에서 설정하는 푸시 알림 색상 강조 색(String Color Code) Resource Key
     */
    public static final String DFINERY_STRING_NOTIFICATION_ACCENT_COLOR = "com_igaworks_dfinery_notification_accent_color";
}

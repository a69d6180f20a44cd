package com.igaworks.dfinery.constants;

/**
 * SDK 의 주요 상수들을 정의합니다.
 */
public final class DF {
    /**
     * SDK 버전
     */
    public static final String SDK_VERSION = "2.4.0";
}

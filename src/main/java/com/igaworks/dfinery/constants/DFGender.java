package com.igaworks.dfinery.constants;

/**
 * 성별에 대한 값만을 가지는 열거형 값 목록
 */
public final class DFGender {

    /**
     * 남자
     */
    public static final String MALE = "Male";

    /**
     * 여자
     */
    public static final String FEMALE = "Female";

    /**
     * 그 외
     */
    public static final String OTHER = "Other";

    /**
     * 논바이너리
     */
    public static final String NON_BINARY = "NonBinary";

}

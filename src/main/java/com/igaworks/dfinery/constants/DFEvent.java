package com.igaworks.dfinery.constants;

/**
 * DF 전용 기본 표준 이벤트 목록
 *
 * @see DFEventProperty
 */
public final class DFEvent {

    /**
     * (고객) 회원가입
     */
    public static final String SIGN_UP = "df_sign_up";

    /**
     * (고객) 로그인
     */
    public static final String LOGIN = "df_login";

    /**
     * (고객) 로그아웃
     */
    public static final String LOGOUT = "df_logout";

    /**
     * (고객) 홈 화면 조회
     */
    public static final String VIEW_HOME = "df_view_home";

    /**
     * (고객) 상품 목록 조회
     */
    public static final String VIEW_LIST = "df_view_list";

    /**
     * (고객) 상품 검색 결과 조회
     */
    public static final String VIEW_SEARCH_RESULT = "df_view_search_result";

    /**
     * (고객) 상품 상세보기
     */
    public static final String VIEW_PRODUCT_DETAILS = "df_view_product_details";

    /**
     * (고객) 상품 장바구니 조회
     */
    public static final String VIEW_CART = "df_view_cart";

    /**
     * (고객) 북마크(찜) 추가
     */
    public static final String ADD_TO_WISHLIST = "df_add_to_wishlist";

    /**
     * (고객) 장바구니 추가
     */
    public static final String ADD_TO_CART = "df_add_to_cart";

    /**
     * (고객) 장바구니 제거
     */
    public static final String REMOVE_CART = "df_remove_cart";

    /**
     * (고객) 결제 정보 추가
     */
    public static final String ADD_PAYMENT_INFO = "df_add_payment_info";

    /**
     * (고객) 상품 구매
     */
    public static final String PURCHASE = "df_purchase";

    /**
     * (고객) 환불
     */
    public static final String REFUND = "df_refund";

    /**
     * (고객) 상품 공유하기
     */
    public static final String SHARE_PRODUCT = "df_share_product";
}

package com.igaworks.dfinery.constants;

/**
 * DF standard event 용 프로퍼티 키 목록
 *
 * @see DFEvent
 */
public final class DFEventProperty {

    /**
     * 시간 포멧
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * (이벤트 프로퍼티 키) 상품의 ID를 나타내는 키
     */
    public static final String ITEM_ID = "df_item_id";

    /**
     * (이벤트 프로퍼티 키) 상품 목록을 나타내는 키
     */
    public static final String ITEMS = "df_items";

    /**
     * (이벤트 프로퍼티 키) 상품의 이름을 나타내는 키
     */
    public static final String ITEM_NAME = "df_item_name";

    /**
     * (이벤트 프로퍼티 키) 상품의 금액을 나타내는 키
     */
    public static final String ITEM_PRICE = "df_price";

    /**
     * (이벤트 프로퍼티 키) 상품의 수량을 나타내는 키
     */
    public static final String ITEM_QUANTITY = "df_quantity";

    /**
     * (이벤트 프로퍼티 키) 상품 카테고리 1 레벨을 나타내는 키
     */
    public static final String ITEM_CATEGORY1 = "df_category1";

    /**
     * (이벤트 프로퍼티 키) 상품 카테고리 2 레벨을 나타내는 키
     */
    public static final String ITEM_CATEGORY2 = "df_category2";

    /**
     * (이벤트 프로퍼티 키) 상품 카테고리 3 레벨을 나타내는 키
     */
    public static final String ITEM_CATEGORY3 = "df_category3";

    /**
     * (이벤트 프로퍼티 키) 상품 카테고리 4 레벨을 나타내는 키
     */
    public static final String ITEM_CATEGORY4 = "df_category4";

    /**
     * (이벤트 프로퍼티 키) 상품 카테고리 5 레벨을 나타내는 키
     */
    public static final String ITEM_CATEGORY5 = "df_category5";

    /**
     * (이벤트 프로퍼티 키) 고객이 검색한 키워드를 나타내는 키
     */
    public static final String KEYWORD = "df_keyword";

    /**
     * (이벤트 프로퍼티 키) 고객이 사용한 결제 수단을 나타내는 키
     */
    public static final String PAYMENT_METHOD = "df_payment_method";

    /**
     * (이벤트 프로퍼티 키) 고객이 상품을 공유한 채널을 나타내는 키
     */
    public static final String SHARING_CHANNEL = "df_sharing_channel";

    /**
     * (이벤트 프로퍼티 키) 고객이 로그인 또는 회원가입한 채널을 나타내는 키
     */
    public static final String SIGN_CHANNEL = "df_sign_channel";

    /**
     * (이벤트 프로퍼티 키) 주문의 고유 번호를 나타내는 키
     */
    public static final String ORDER_ID = "df_order_id";

    /**
     * (이벤트 프로퍼티 키) 고객이 최종 결제한 총 금액을 나타내는 키
     */
    public static final String TOTAL_PURCHASE_AMOUNT = "df_total_purchase_amount";

    /**
     * (이벤트 프로퍼티 키) 고객이 최종 환불한 총 금액을 나타내는 키
     */
    public static final String TOTAL_REFUND_AMOUNT = "df_total_refund_amount";

    /**
     * (이벤트 프로퍼티 키) 배송비를 나타내는 키
     */
    public static final String DELIVERY_CHARGE = "df_delivery_charge";

    /**
     * (이벤트 프로퍼티 키) 총 할인 금액을 나타내는 키
     */
    public static final String DISCOUNT = "df_discount";

    /**
     * (이벤트 프로퍼티 키) 상품의 할인 금액을 나타내는 키
     */
    public static final String ITEM_DISCOUNT = "df_discount";
}

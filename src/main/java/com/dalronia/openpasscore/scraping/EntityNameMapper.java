/*
 * Builds a fixed lookup table from scraping response field keys to display labels. getMap takes no
 * input and creates a new HashMap on every call, so one caller changing its copy does not affect
 * the copies of other callers. The entries are grouped by kind of response: identity and issuance,
 * insurance payments, loss-based and flat-rate coverage, and card usage.
 */
package com.dalronia.openpasscore.scraping;

import java.util.HashMap;

public class EntityNameMapper {

    // Maps entity names by its keys.
    // Useful for showing user-readable entity names in Korean.
    // TODO: need to handle when key is duplicated but meaning is different

    public static HashMap<String, String> getMap()
    {
        // The map is built from scratch on each call rather than cached, so repeated calls pay the
        // full cost of the puts but callers never share one mutable table.
        HashMap<String, String> map = new HashMap<>();

        // Keys are matched exactly and case-sensitively by HashMap, so a response key spelled
        // differently from these literals, such as a change in capitalisation, gets no label.
        map.put("resIssueNo","발급번호(승인번호)");
        map.put("resUserNm","성명");
        map.put("resUserIdentiyNo","주민번호");
        map.put("resJoinUserType","가입자구분");
        map.put("resCompanyNm","법인명(상호)");

        map.put("commStartDate","조회 시작일");
        map.put("commEndDate","조회 종료일");
        map.put("resIssueDate","발급일자");
        map.put("resOriGinalData","원문Data");

        // These keys separate payment and notice amounts for long-term care and health insurance,
        // each split by how the payment was recorded.
        map.put("resPayerNo","납부자번호");
        map.put("resInsuranceAmtList","보험료 리스트(반복부 키)");
        map.put("resPayMonth","납부한 보험료 월수");
        map.put("resIncomesLTCPayAmt","장기요양보험료 납부금액(소득납부내역)");
        map.put("resIncomesHealthPayAmt","건강보험료 납부금액(소득납부내역)");
        map.put("resIncomesLTCNoticeAmt","장기요양보험료 고지금액(소득납부내역)");
        map.put("resIncomesHealthNoticeAmt","건강보험료 고지금액(소득납부내역)");
        map.put("resRectalLTCPayAmt","장기요양보험료 납부금액(직장납부내역)");
        map.put("resRectalHealthPayAmt","건강보험료 납부금액(직장/지역 납부내역)");
        map.put("resRectalLTCNoticeAmt","장기요양보험료 고지금액(직장/지역 납부내역)");
        map.put("resRectalHealthNoticeAmt","건강보험료 고지금액(직장/지역 납부내역)");

        // 실손형보장
        map.put("resActualLossStatisticsList","실손형보장 분석통계 List");
        map.put("resSelfRegYN","본인 가입여부");
        map.put("resAvgGroupRegRate","평균그룹 가입율(%)");
        map.put("resActualLossContractList","실손보장형 계약내용 List");
        map.put("resPolicyNumber","증권번호");
        map.put("resInsuranceName","보험상품명");
        map.put("resContractor","계약자");
        map.put("resContractStatus","계약상태");
        map.put("resPhoneNo","전화번호");
        map.put("resNumber","호수");
        map.put("resHomePage","홈페이지");
        map.put("resCoverageLists","보장내용 Lists");
        map.put("resType","구분");
        map.put("resCoverageAmount","보장금액");
        // 정액형보장
        map.put("resFlatRateStatisticsList","정액형보장 분석통계 List");
        map.put("resSelfCoverageAmt","본인 보장금액");
        map.put("resAvgGroupCoverageAmt","평균그룹 보장금액");
        map.put("resFlatRateContractList","정액형보장 계약내용 List");
        // resContractStatus and resCoverageLists were already put in the loss-based group; putting
        // them again replaces each value with the same string, so the map holds one entry per key
        // and the total count is lower than the number of put calls.
        map.put("resContractStatus","계약상태");
        map.put("resPremium","보험료");
        map.put("resPaymentCycle","납입주기");
        map.put("resPaymentPeriod","납입기간");
        map.put("resCoverageLists","보장내용 Lists");
        map.put("resInsuredPerson","주피보험자");
        map.put("resCoverageName","보장명칭");
        map.put("resAgreementType","약정구분");
        map.put("resCoverageStatus","보장상태");

        // Card usage keys start here; they share no key with the insurance groups above.
        map.put("resAccountCurrency","통화코드");
        map.put("resUsedDate","사용일자");
        map.put("resUsedTime","사용일시");
        map.put("resCardNo","카드번호");
        map.put("resMemberStoreAddr","가맹점 주소");
        map.put("resMemberStoreName","가맹점명");
        map.put("resUsedAmount","이용금액");
        map.put("resPaymentType","결제방법");
        map.put("resInstallmentMonth","할부개월");
        map.put("resApprovalNo","승인번호");
        map.put("resPaymentDueDate","결제예정일");
        map.put("resMemberStoreCorpNo","가맹점 사업자번호");
        map.put("resMemberStoreType","가맹점 업종");
        map.put("resHomeForeignType","국내/외 구분");
        map.put("resMemberStoreTelNo","가맹점 전화번호");
        map.put("resCancelYN","취소여부");
        map.put("resCancelAmount","취소금액");

        // The returned map is mutable and belongs only to the caller.
        return map;
    }
}

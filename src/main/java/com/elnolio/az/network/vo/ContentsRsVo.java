/*
 * Carries one content message as public string fields plus a JSON array of button data, and moves
 * it between two forms. The JSONObject constructor fills a subset of the fields from a JSON object
 * and leaves the rest at their empty-string defaults for setters to fill. The Parcel constructor
 * and writeToParcel copy all 36 strings and then the button array as text, so an instance can pass
 * between Android components through CREATOR. Because a parcel is read by position, the read order
 * in the Parcel constructor must match the write order in writeToParcel exactly.
 */
package com.elnolio.az.network.vo;

import android.os.Parcel;
import android.os.Parcelable;

import core.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentsRsVo implements Parcelable {

    /**
     * Every string field starts as an empty string rather than null, so callers that skip a field
     * read "" back. The Parcel constructor, however, assigns whatever readString returns, which is
     * null wherever null was written.
     */
    public String iMessageSendSeqno = "";   //전송번호
    public String serviceSeqno = "";
    public String smartPhoneMessage = "";
    public String phoneMainCategory = "";
    public String phoneSubCategory = "";
    public String latitude = "";
    public String longitude = "";
    public String appTransactionDate = "";  //어플시간
    public String userName = "";
    public String viewType = "";
    public String clientComSeqno = "";      //클라이언트 회사순번
    public String colorType = "";
    public String contentsType = "";
    public String validStartDate = "";
    public String validEndDate = "";
    public String templateNo = "";
    public String templateVersion = "";
    public String subject = "";
    public String appEtc1 = "";
    public String appEtc2 = "";
    public String appEtc3 = "";
    public String appEtc4 = "";
    public String appEtc5 = "";
    public String callbackNo = "";
    public String mmsImg1 = "";
    public String mmsImg2 = "";
    public String mmsImg3 = "";
    public String barType = "";
    public String barValue = "";
    public String barImg = "";
    public String messageType = "";
    public String eventDmUrl = "";
    public String eventImageUrl = "";
    public String isread = "";
    public String timeUpload = "";      //업로드 시간
    public String companyName = "";
    //버튼info
    public JSONArray contentsButtons = new JSONArray();

    /**
     * Leaves every field at its default, for filling through setters or direct field access.
     */
    public ContentsRsVo() {

    }

    /**
     * Reads the fields by position in the exact order writeToParcel writes them; adding, removing
     * or reordering a field on only one side shifts every later value into the wrong field. The
     * button text is the last value and is read after the 36 strings.
     */
    public ContentsRsVo(Parcel in) {
        iMessageSendSeqno = in.readString();
        serviceSeqno = in.readString();
        smartPhoneMessage = in.readString();
        phoneMainCategory = in.readString();
        phoneSubCategory = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        appTransactionDate = in.readString();
        userName = in.readString();
        viewType = in.readString();
        clientComSeqno = in.readString();
        colorType = in.readString();
        contentsType = in.readString();
        validStartDate = in.readString();
        validEndDate = in.readString();
        templateNo = in.readString();
        templateVersion = in.readString();
        subject = in.readString();
        appEtc1 = in.readString();
        appEtc2 = in.readString();
        appEtc3 = in.readString();
        appEtc4 = in.readString();
        appEtc5 = in.readString();
        callbackNo = in.readString();
        mmsImg1 = in.readString();
        mmsImg2 = in.readString();
        mmsImg3 = in.readString();
        barType = in.readString();
        barValue = in.readString();
        barImg = in.readString();
        messageType = in.readString();
        eventDmUrl = in.readString();
        eventImageUrl = in.readString();
        isread = in.readString();
        timeUpload = in.readString();
        companyName = in.readString();
        // A null button string, written when contentsButtons was null, leaves the field at its
        // default empty array, so a null array comes back from a round trip as [].
        String buttons = in.readString();
        if (buttons != null) {
            try {
                contentsButtons = new JSONArray(buttons);
            } catch (JSONException e) {
                // Malformed button text is only logged here: the field keeps its empty default and
                // construction continues, unlike the JSONObject constructor, where the same
                // failure is thrown to the caller.
                LogUtil.d("ContentsRsVo", "buttons: " + buttons);
            }
        }
    }

    /**
     * Required by Parcelable: the platform calls createFromParcel to rebuild an instance and
     * newArray to allocate a typed array, whose slots start null.
     */
    public static final Creator<ContentsRsVo> CREATOR = new Creator<ContentsRsVo>() {
        @Override
        public ContentsRsVo createFromParcel(Parcel in) {
            return new ContentsRsVo(in);
        }

        @Override
        public ContentsRsVo[] newArray(int size) {
            return new ContentsRsVo[size];
        }
    };

    /**
     * These getters, like the setters below, return and assign the public fields directly with no
     * copying or checks, so a caller can equally read or write the fields themselves.
     */
    public String getServiceSeqno() {
        return serviceSeqno;
    }

    public String getSmartPhoneMessage() {
        return smartPhoneMessage;
    }

    public String getSubject() {
        return subject;
    }

    public String getTemplateNo() {
        return templateNo;
    }

    public String getTemplateVersion() {
        return templateVersion;
    }

    public String getTimeUpload() {
        return timeUpload;
    }

    public String getUserName() {
        return userName;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public String getValidStartDate() {
        return validStartDate;
    }

    public String getViewType() {
        return viewType;
    }

    public String getIMessageSendSeqno() {
        return iMessageSendSeqno;
    }


    /**
     * Fills only the keys tested below; fields such as latitude, subject, callbackNo, companyName
     * and eventDmUrl are not read here and stay empty. JSONException is declared for the button
     * step at the end.
     */
    public ContentsRsVo(JSONObject jo) throws JSONException{

        // isNull is true both for a missing key and for an explicit JSON null, and either case
        // keeps the empty-string default. If this key holds the number 42, getString returns the
        // string "42".
        if (!jo.isNull("iMessageSendSeqno")) {
            iMessageSendSeqno = jo.getString("iMessageSendSeqno");
        }

        if (!jo.isNull("serviceSeqno")) {
            serviceSeqno = jo.getString("serviceSeqno");
        }

        if (!jo.isNull("smartPhoneMessage")) {
            smartPhoneMessage = jo.getString("smartPhoneMessage");
        }

        if (!jo.isNull("phoneMainCategory")) {
            phoneMainCategory = jo.getString("phoneMainCategory");
        }

        if (!jo.isNull("appTransactionDate")) {
            appTransactionDate = jo.getString("appTransactionDate");
        }

        if (!jo.isNull("clientComSeqno")) {
            clientComSeqno = jo.getString("clientComSeqno");
        }

        if (!jo.isNull("isread")) {
            isread = jo.getString("isread");
        }

        if (!jo.isNull("viewType")) {
            viewType = jo.getString("viewType");
        }

        if (!jo.isNull("mmsImg1")) {
            mmsImg1 = jo.getString("mmsImg1");
        }

        if (!jo.isNull("mmsImg2")) {
            mmsImg2 = jo.getString("mmsImg2");
        }

        if (!jo.isNull("mmsImg3")) {
            mmsImg3 = jo.getString("mmsImg3");
        }

        // The JSON key is time_upload, with an underscore, while the field is timeUpload. If the
        // key is renamed on either side, the value is silently no longer picked up.
        if (!jo.isNull("time_upload")) {
            timeUpload = jo.getString("time_upload");
        }

        if (!jo.isNull("contentsType")) {
            contentsType = jo.getString("contentsType");
        }

        //eventImageUrl
        if (!jo.isNull("eventImageUrl")) {
            eventImageUrl = jo.getString("eventImageUrl");
        }

        // The buttons value is turned into text with getString and parsed again. The stored array
        // is therefore a new object built from that text, not the instance held inside jo.
        if (!jo.isNull("buttons")) {
            //Parsing buttons
            LogUtil.d("ContentsRsVo", "buttons 시도");
            String buttons = jo.getString("buttons");
            LogUtil.d("ContentsRsVo", "buttons: " + buttons);
            // If the text is not a JSON array, for example the object {"a":1} or a plain word,
            // JSONException leaves this constructor and no instance is created.
            contentsButtons = new JSONArray(buttons);
        }

    }

    /**
     * The appEtc1 to appEtc5 fields get values only through these setters, direct assignment or
     * the Parcel constructor. The JSONObject constructor never sets them.
     */
    public void setAppEtc1(String appEtc1) {
        this.appEtc1 = appEtc1;
    }

    public void setAppEtc2(String appEtc2) {
        this.appEtc2 = appEtc2;
    }

    public void setAppEtc3(String appEtc3) {
        this.appEtc3 = appEtc3;
    }

    public void setAppEtc4(String appEtc4) {
        this.appEtc4 = appEtc4;
    }

    public void setAppEtc5(String appEtc5) {
        this.appEtc5 = appEtc5;
    }

    public void setAppTransactionDate(String appTransactionDate) {
        this.appTransactionDate = appTransactionDate;
    }

    public void setBarImg(String barImg) {
        this.barImg = barImg;
    }

    public void setBarType(String barType) {
        this.barType = barType;
    }

    public void setBarValue(String barValue) {
        this.barValue = barValue;
    }

    public void setCallbackNo(String callbackNo) {
        this.callbackNo = callbackNo;
    }

    public void setClientComSeqno(String clientComSeqno) {
        this.clientComSeqno = clientComSeqno;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Stores the given array by reference. Null is accepted; it is written to a parcel as a null
     * string, which the Parcel constructor turns back into an empty array.
     */
    public void setContentsButtons(JSONArray contentsButtons) {
        this.contentsButtons = contentsButtons;
    }

    public void setContentsType(String contentsType) {
        this.contentsType = contentsType;
    }

    public String getAppEtc1() {
        return appEtc1;
    }

    public void setEventDmUrl(String eventDmUrl) {
        this.eventDmUrl = eventDmUrl;
    }

    public String getAppEtc2() {
        return appEtc2;
    }

    public void setEventImageUrl(String eventImageUrl) {
        this.eventImageUrl = eventImageUrl;
    }

    public String getAppEtc3() {
        return appEtc3;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public String getAppEtc4() {
        return appEtc4;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAppEtc5() {
        return appEtc5;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAppTransactionDate() {
        return appTransactionDate;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getBarImg() {
        return barImg;
    }

    public void setMmsImg1(String mmsImg1) {
        this.mmsImg1 = mmsImg1;
    }

    public String getBarType() {
        return barType;
    }

    public void setMmsImg2(String mmsImg2) {
        this.mmsImg2 = mmsImg2;
    }

    public String getBarValue() {
        return barValue;
    }

    public void setMmsImg3(String mmsImg3) {
        this.mmsImg3 = mmsImg3;
    }

    public String getCallbackNo() {
        return callbackNo;
    }

    public void setPhoneMainCategory(String phoneMainCategory) {
        this.phoneMainCategory = phoneMainCategory;
    }

    public String getClientComSeqno() {
        return clientComSeqno;
    }

    public void setPhoneSubCategory(String phoneSubCategory) {
        this.phoneSubCategory = phoneSubCategory;
    }

    public String getColorType() {
        return colorType;
    }

    public void setServiceSeqno(String serviceSeqno) {
        this.serviceSeqno = serviceSeqno;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setSmartPhoneMessage(String smartPhoneMessage) {
        this.smartPhoneMessage = smartPhoneMessage;
    }

    /**
     * Returns the live array, so changes made through it show up in this object and in any later
     * writeToParcel or toString.
     */
    public JSONArray getContentsButtons() {
        return contentsButtons;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContentsType() {
        return contentsType;
    }

    public void setTemplateNo(String templateNo) {
        this.templateNo = templateNo;
    }

    public String getEventDmUrl() {
        return eventDmUrl;
    }

    public void setTemplateVersion(String templateVersion) {
        this.templateVersion = templateVersion;
    }

    public String getEventImageUrl() {
        return eventImageUrl;
    }

    public void setTimeUpload(String timeUpload) {
        this.timeUpload = timeUpload;
    }

    public String getIsread() {
        return isread;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setValidEndDate(String validEndDate) {
        this.validEndDate = validEndDate;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setValidStartDate(String validStartDate) {
        this.validStartDate = validStartDate;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getMmsImg1() {
        return mmsImg1;
    }

    public void setIMessageSendSeqno(String iMessageSendSeqno) {
        this.iMessageSendSeqno = iMessageSendSeqno;
    }

    public String getMmsImg2() {
        return mmsImg2;
    }

    public String getMmsImg3() {
        return mmsImg3;
    }

    public String getPhoneMainCategory() {
        return phoneMainCategory;
    }

    public String getPhoneSubCategory() {
        return phoneSubCategory;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 36 string fields in declaration order and then the button array as its JSON text.
     * Any change here needs the same change at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iMessageSendSeqno);
        dest.writeString(serviceSeqno);
        dest.writeString(smartPhoneMessage);
        dest.writeString(phoneMainCategory);
        dest.writeString(phoneSubCategory);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(appTransactionDate);
        dest.writeString(userName);
        dest.writeString(viewType);
        dest.writeString(clientComSeqno);
        dest.writeString(colorType);
        dest.writeString(contentsType);
        dest.writeString(validStartDate);
        dest.writeString(validEndDate);
        dest.writeString(templateNo);
        dest.writeString(templateVersion);
        dest.writeString(subject);
        dest.writeString(appEtc1);
        dest.writeString(appEtc2);
        dest.writeString(appEtc3);
        dest.writeString(appEtc4);
        dest.writeString(appEtc5);
        dest.writeString(callbackNo);
        dest.writeString(mmsImg1);
        dest.writeString(mmsImg2);
        dest.writeString(mmsImg3);
        dest.writeString(barType);
        dest.writeString(barValue);
        dest.writeString(barImg);
        dest.writeString(messageType);
        dest.writeString(eventDmUrl);
        dest.writeString(eventImageUrl);
        dest.writeString(isread);
        dest.writeString(timeUpload);
        dest.writeString(companyName);
        // A null array is written as a null string. readString returns it as null, and the reader
        // then skips the parse and keeps its empty array.
        dest.writeString(contentsButtons == null ? null : contentsButtons.toString());
    }

    /**
     * Lists every field for logging. The labels time_upload, company_name and contentsButtonVOList
     * differ from the field names timeUpload, companyName and contentsButtons, and the button
     * array prints as its JSON text or as null.
     */
    @Override
    public String toString() {
        return "ContentsRsVo{" +
                "iMessageSendSeqno='" + iMessageSendSeqno + '\'' +
                ", serviceSeqno='" + serviceSeqno + '\'' +
                ", smartPhoneMessage='" + smartPhoneMessage + '\'' +
                ", phoneMainCategory='" + phoneMainCategory + '\'' +
                ", phoneSubCategory='" + phoneSubCategory + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", appTransactionDate='" + appTransactionDate + '\'' +
                ", userName='" + userName + '\'' +
                ", viewType='" + viewType + '\'' +
                ", clientComSeqno='" + clientComSeqno + '\'' +
                ", colorType='" + colorType + '\'' +
                ", contentsType='" + contentsType + '\'' +
                ", validStartDate='" + validStartDate + '\'' +
                ", validEndDate='" + validEndDate + '\'' +
                ", templateNo='" + templateNo + '\'' +
                ", templateVersion='" + templateVersion + '\'' +
                ", subject='" + subject + '\'' +
                ", appEtc1='" + appEtc1 + '\'' +
                ", appEtc2='" + appEtc2 + '\'' +
                ", appEtc3='" + appEtc3 + '\'' +
                ", appEtc4='" + appEtc4 + '\'' +
                ", appEtc5='" + appEtc5 + '\'' +
                ", callbackNo='" + callbackNo + '\'' +
                ", mmsImg1='" + mmsImg1 + '\'' +
                ", mmsImg2='" + mmsImg2 + '\'' +
                ", mmsImg3='" + mmsImg3 + '\'' +
                ", barType='" + barType + '\'' +
                ", barValue='" + barValue + '\'' +
                ", barImg='" + barImg + '\'' +
                ", messageType='" + messageType + '\'' +
                ", eventDmUrl='" + eventDmUrl + '\'' +
                ", eventImageUrl='" + eventImageUrl + '\'' +
                ", isread='" + isread + '\'' +
                ", time_upload='" + timeUpload + '\'' +
                ", company_name='" + companyName + '\'' +
                ", contentsButtonVOList=" + contentsButtons +
                '}';
    }
}

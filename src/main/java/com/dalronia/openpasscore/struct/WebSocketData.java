/*
 * Mutable message record with name, version, sender, receiver, code, description, signature and
 * certificate fields, filled with defaults by an instance initializer before any constructor body
 * runs.
 */
package com.dalronia.openpasscore.struct;

public class WebSocketData extends StructBase {
    private String Name;                // 이름
    private String Version;             // 버전 정보
    private String From;                // 송신
    private String To;                  // 수신
    private int Code;                   // 코드
    private String Desc;                // 설명
    private String Signature;           // 전자서명
    private String Certificate;         // 인증서

    {
        // Every string starts non-null and Code starts at -1; Version, From and To have no
        // setters, so they keep these values, MOBILE to PC, for the object's life.
        this.Name = "";
        this.Version = "2.5.-1";
        this.From = "MOBILE";
        this.To = "PC";
        this.Code = -1;
        this.Desc = "";
        this.Signature = "";
        this.Certificate = "";
    }

    public String getCertificate() {
        return Certificate;
    }

    public int getCode() {
        return Code;
    }

    public String getDesc() {
        return Desc;
    }

    public String getFrom() {
        return From;
    }

    public String getName() {
        return Name;
    }

    public String getSignature() {
        return Signature;
    }

    public String getTo() {
        return To;
    }

    public String getVersion() {
        return Version;
    }

    public void setCertificate(String certificate) {
        Certificate = certificate;
    }

    /**
     * No range check is made, so any int, including the -1 default, can be stored.
     */
    public void setCode(int code) {
        Code = code;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }
}

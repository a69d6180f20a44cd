package com.igaworks.dfinery.internal.push2;

/**
 * One click target of a push (the body tap or a button): link id, name and type of the CRM
 * location, the URI to open and the action type ("WebLink" or "Deeplink").
 */
public final class DefaultPushClickAction implements PushClickAction {
    private final String linkId;
    private final String linkName;
    private final String uri;
    private final String actType;
    private final String linkType;

    /**
     * Every value is stored exactly as given, and any of them may be null.
     */
    public DefaultPushClickAction(String linkId, String linkName, String uri, String actType, String linkType) {
        this.linkId = linkId;
        this.linkName = linkName;
        this.uri = uri;
        this.actType = actType;
        this.linkType = linkType;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getUri() {
        return uri;
    }

    /**
     * "WebLink" or "Deeplink" per the class description; nothing here checks it.
     */
    public String getActType() {
        return actType;
    }

    public String getLinkType() {
        return linkType;
    }
}

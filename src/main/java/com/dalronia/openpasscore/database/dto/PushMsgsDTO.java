/*
 * Mutable holder of one message's values (a category, company id, content, receive time, title and
 * an int sequence number), each behind a getter and setter with no checks or derived values.
 */
package com.dalronia.openpasscore.database.dto;

public class PushMsgsDTO
{
    private String mCategory;
    private String mCompanyId;
    private String mContent;
    /**
     * Kept as a String; nothing here parses or orders it.
     */
    private String mReceiveTime;
    /**
     * Defaults to 0; the setter accepts any int, including negatives and values repeated across
     * objects.
     */
    private int mSeq;
    private String mTitle;

    public String getCategory()
    {
        return mCategory;
    }

    public String getCompanyId()
    {
        return mCompanyId;
    }

    public String getContent()
    {
        return mContent;
    }

    public String getReceiveTime()
    {
        return mReceiveTime;
    }

    public int getSeq()
    {
        return mSeq;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setCategory(String category)
    {
        mCategory = category;
    }

    public void setCompanyId(String companyId)
    {
        mCompanyId = companyId;
    }

    public void setContent(String content)
    {
        mContent = content;
    }

    public void setReceiveTime(String receiveTime)
    {
        mReceiveTime = receiveTime;
    }

    public void setSeq(int seq)
    {
        mSeq = seq;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }
}

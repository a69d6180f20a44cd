/*
 * Base for USP requests that share one HeaderOfUsp, which stays null until setHeader or
 * setUspHeader stores one.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public abstract class AbstractUspRequest extends AbstractDao{

	protected HeaderOfUsp header = null;
	

	public void setHeader(HeaderOfUsp header){
		this.header = header;
	}
	
	public HeaderOfUsp getHeader(){
		return this.header;
	}
	
	/**
	 * Builds a new header from the device state on each call, replacing any header set before.
	 */
	public void setUspHeader(Context context, String packageName, String componentId){
		this.header = new HeaderOfUsp(context, packageName, componentId);
	}
}

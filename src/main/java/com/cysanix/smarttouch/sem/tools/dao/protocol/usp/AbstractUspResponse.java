/*
 * Base for USP responses, holding a HeaderOfUsp that stays null until setHeader stores one.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public abstract class AbstractUspResponse extends AbstractDao{
	
	protected HeaderOfUsp header = null;
	
	
	public void setHeader(HeaderOfUsp header){
		this.header = header;
	}
	
	public HeaderOfUsp getHeader(){
		return this.header;
	}
}

/*
 * Bundles the identity of a USP client (type, id, package, component and stId), all set together
 * by the constructor and changeable field by field afterwards. toString flattens part of it into
 * one semicolon-separated line.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class USPAgent extends AbstractDao{
	protected String client_type 	= null;	/*	terminal type(etc. PHONE)	*/
	protected String client_id 		= null;	/*	(Terminal)	phone number	*/
	protected String pkgName 	= null;	/*	Android package name or iOS bundle id	*/
	protected String compId	= null;	/*	Android Component id or iOS usp id	*/
	protected String stId = null;

	public USPAgent(String clientType, String clientId, String pkgName, String compId, String stId) {
		this.client_type = clientType;	
		this.client_id = clientId;	
		this.pkgName = pkgName;
		this.compId = compId;
		this.stId = stId;
	}
	
	/**
	 * Joins client_type, client_id, pkgName and compId in that order with semicolons, and stId is
	 * left out of the output. A null field appends the text null, so PHONE, a null client_id, p1
	 * and x1 give PHONE;null;p1;x1. Values are not escaped, so a semicolon inside one adds an
	 * extra separator.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(client_type);
		s.append(";");
		s.append(client_id);
		s.append(";");
		s.append(pkgName);
		s.append(";");
		s.append(compId);
		return s.toString();
	}

	public void setClientType(String client_type){
		this.client_type = client_type;
	}
	
	public String getClientType(){
		return this.client_type;
	}
	
	public void setClientId(String client_id){
		this.client_id = client_id;
	}
	
	public String getClientId(){
		return this.client_id;
	}
	
	public void setPkgName(String package_name){
		this.pkgName = package_name;
	}
	
	public String getPkgName(){
		return this.pkgName;
	}
	
	public void setCompId(String component_id){
		this.compId = component_id;
	}
	
	public String getCompId(){
		return this.compId;
	}
	
	public void setStId(String stId){
		this.stId = stId;
	}
	
	public String getStId(){
		return this.stId;
	}
}

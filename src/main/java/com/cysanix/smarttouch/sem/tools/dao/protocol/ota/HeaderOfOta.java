/*
 * Holds the header fields of an OTA message as plain strings, each reached through a matching
 * setter and getter pair. It carries the same client, package, component and result fields as
 * HeaderOfUsp, plus st_id and nop_id. Unlike HeaderOfUsp, it has only the default constructor and
 * fills nothing in by itself. Every field starts null and stays null until its setter runs, and
 * the setters store what they are given without checks, so null or empty strings pass straight
 * through to the getters.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class HeaderOfOta extends AbstractDao{
	protected String client_type 	= null;	/*	terminal type(etc. PHONE)	*/
	protected String client_id 		= null;	/*	(Terminal)	phone number	*/
	protected String package_name 	= null;	/*	Android package name or iOS bundle id	*/
	protected String component_id	= null;	/*	Android Component id or iOS usp id	*/
	/**
	 * No comment in the code explains this value; it is read and written only through setStId and
	 * getStId.
	 */
	protected String st_id 			= null;
	protected String nop_id 		= null;	/* 	NetworkOperator Id	*/
	protected String result_code 	= null;	/*	USP Protocol result code	*/
	protected String result_msg 	= null;	/*	error message as result of verifying string	*/
	
	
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
	
	public void setPackageName(String package_name){
		this.package_name = package_name;
	}
	
	public String getPackageName(){
		return this.package_name;
	}
	
	public void setComponentId(String component_id){
		this.component_id = component_id;
	}
	
	public String getComponentId(){
		return this.component_id;
	}
	
	public void setStId(String st_id){
		this.st_id = st_id;
	}
	
	public String getStId(){
		return this.st_id;
	}
	
	public void setNopId(String nop_id){
		this.nop_id = nop_id;
	}
	
	public String getNopId(){
		return this.nop_id;
	}
	
	public void setResultCode(String result_code){
		this.result_code = result_code;
	}
	
	public String getResultCode(){
		return this.result_code;
	}
	
	public void setResultMsg(String result_msg){
		this.result_msg = result_msg;
	}
	
	public String getResultMsg(){
		return this.result_msg;
	}
}

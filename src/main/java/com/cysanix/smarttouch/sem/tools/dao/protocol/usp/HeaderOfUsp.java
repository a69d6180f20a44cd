/*
 * Holds the header of a USP message: the client type and id, the package and component it
 * concerns, and a result code and message. The constructor fills the client fields from the device
 * through Telephone, so the client part is complete once the object is built. The result fields
 * stay null until their setters run. Each setter overwrites its field without checks.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

import kr.co.cymetor.utils.Telephone;

public class HeaderOfUsp extends AbstractDao{
	protected String result_code = null;	/*	USP Protocol result code	*/
	protected String result_msg = null;	/*	error message as result of verifying string	*/
	
	protected String client_type 	= null;	/*	terminal type(etc. PHONE)	*/
	protected String client_id 		= null;	/*	(Terminal)	phone number	*/
	protected String package_name 	= null;	/*	Android package name or iOS bundle id	*/
	protected String component_id	= null;	/*	Android Component id or iOS usp id	*/
	
	
	
	/**
	 * The only constructor needs a Context, which is passed to Telephone.getMdn to obtain
	 * client_id; the package and component ids are stored as given.
	 */
	public HeaderOfUsp(Context context,String packageName, String componentId){
		this.package_name = packageName;
		this.component_id = componentId;
		// client_type becomes EMUL when Telephone.isEmulator reports true and PHONE otherwise; a
		// later setClientType call can still replace either value.
		if(Telephone.isEmulator() == true){
			this.client_type = "EMUL";
		}else{
			this.client_type = "PHONE";
		}
		this.client_id = Telephone.getMdn(context);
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

/*
 * Carries the state of one OTA work item as plain fields: a UspCodeEnum, string ids and issue
 * settings, and IssueData and ParamData objects. Every field starts null and is read or written
 * only through its setter and getter. Nothing here checks or links the fields, so callers must
 * fill whatever a later step reads.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.common.UspCodeEnum;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class OTAWorkerData extends AbstractDao{

	protected UspCodeEnum uspCode = null;

	protected String stId = null; // current stId
	protected String componentId = null;
	protected String aid = null;
	protected String version = null;
	protected String tid = null;
	protected String iccid = null;
	protected String issue_type = null;
	protected String issue_del = null;
	protected IssueData issue_data = null;
	protected ParamData param_data = null;
	
	
	public void setUspCode(UspCodeEnum uspCode){
		this.uspCode = uspCode;
	}
	
	public UspCodeEnum getUspCode(){
		return this.uspCode;
	}
	
	public void setStId(String stId){
		this.stId = stId;
	}
	
	public String getStId(){
		return this.stId;
	}
	
	/**
	 * The accessor names differ from the field: setCompId and getCompId work on componentId.
	 */
	public void setCompId(String componentId){
		this.componentId = componentId;
	}
	
	public String getCompId(){
		return this.componentId;
	}

	/**
	 * setInstanceAid and getInstanceAid read and write the aid field.
	 */
	public void setInstanceAid(String aid){
		this.aid = aid;
	}
	
	public String getInstanceAid(){
		return this.aid;
	}

	/**
	 * setAppletVersion and getAppletVersion read and write the version field.
	 */
	public void setAppletVersion(String version){
		this.version = version;
	}
	
	public String getAppletVersion(){
		return this.version;
	}
	
	public void setTid(String tid){
		this.tid = tid;
	}
	
	public String getTid(){
		return this.tid;
	}
	
	public void setIccid(String iccid){
		this.iccid = iccid;
	}
	
	public String getIccid(){
		return this.iccid;
	}
	
	public void setIssueType(String issue_type){
		this.issue_type = issue_type;
	}
	
	public String getIssueType(){
		return this.issue_type;
	}
	
	public void setIssueDel(String issue_del){
		this.issue_del = issue_del;
	}
	
	public String getIssueDel(){
		return this.issue_del;
	}
	
	/**
	 * The IssueData reference is stored as passed, so later changes made to that object show
	 * through getIssueData.
	 */
	public void setIssueData(IssueData issue_data){
		this.issue_data = issue_data;
	}
	
	public IssueData getIssueData(){
		return this.issue_data;
	}
	
	public void setParamData(ParamData param_data){
		this.param_data = param_data;
	}
	
	public ParamData getParamData(){
		return this.param_data;
	}
}

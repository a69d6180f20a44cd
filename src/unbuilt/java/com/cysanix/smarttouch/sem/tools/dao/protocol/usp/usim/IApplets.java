/*
 * Describes the exchange for listing installed applets. One body type, BodyOfIApplets, serves both
 * directions. The request fills tid, iccid and applet_type to select what to list, and the
 * response reuses the same class so that its list carries the returned STAppletInfo entries.
 * Request offers two URL builders on the same path, one plain and one that adds a staging query
 * parameter. All bodies start null until set.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspRequest;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspResponse;

import java.util.List;

public interface IApplets {
	
	/**
	 * <pre>
	 *    body
	 *       tid
	 *       list
	 *       iccid
	 *       applet_type
	 * </pre>
	 **/
	public static class BodyOfIApplets extends AbstractDao {
		protected String tid							= null;
		/**
		 * The setter stores the caller's list reference as is, so later changes the caller makes
		 * to that list show through here.
		 */
		protected List<STAppletInfo> list	= null;
		protected String iccid						= null;
		protected String applet_type			= null;
		
		public void setTid(final String tid) {
			this.tid = tid;
		}
		public String getTid() {
			return tid;
		}
		public void setList(final List<STAppletInfo> list) {
			this.list = list;
		}
		public List<STAppletInfo> getList() {
			return list;
		}
		public void setIccid(String iccid) {
			this.iccid = iccid;
		}
		public String getIccid() {
			return iccid;
		}
		/**
		 * The accessors use the camel-case name AppletType while the field keeps the name
		 * applet_type.
		 */
		public void setAppletType(String applet_type) {
			this.applet_type = applet_type;
		}
		public String getAppletType() {
			return applet_type;
		}
	}
	
	public static class Request extends AbstractUspRequest {
		protected BodyOfIApplets body 	= null;
		public void setBody(BodyOfIApplets body) {
			this.body = body;
		}
		public BodyOfIApplets getBody() {
			return body;
		}
		public String generateUrl() {
			return String.format("%s/api/mobile/getInstalledAppletList",
					LibraryFeatures.isREAL_SERVER() ? "https://prod.service.example" : "https://test.service.example");
		}
		
		public String generateUrl(final String staging, final String extraArg) {
			// The staging value is inserted verbatim as the only query parameter, and the base
			// host is picked the same way as in the plain builder above.
			return String.format("%s/api/mobile/getInstalledAppletList?staging=%s",
					LibraryFeatures.isREAL_SERVER() ? "https://prod.service.example" : "https://test.service.example", staging, extraArg);
		}
	}
	
	public static class Response extends AbstractUspResponse {
		protected BodyOfIApplets body				= null;
		public void setBody(BodyOfIApplets body) {
			this.body = body;
		}
		public BodyOfIApplets getBody() {
			return body;
		}
	}
}

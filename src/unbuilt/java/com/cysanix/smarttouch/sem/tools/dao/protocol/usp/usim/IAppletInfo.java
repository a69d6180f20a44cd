/*
 * Describes the exchange for fetching details of a single applet. The Request wraps a
 * BodyOfIAppletInfo whose aid names the applet, and generateUrl targets the getAppletInfo path.
 * The Response holds the resulting STAppletDetailInfo. Both bodies start null, so a caller must
 * set the request body before sending and check the response body before using it.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspRequest;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspResponse;

public interface IAppletInfo {
	
	/**
	 * <pre>
	 *    body
	 *       aid	
	 *    
	 * </pre>
	 **/
	public static class BodyOfIAppletInfo extends AbstractDao {
		protected String aid					= null;

		public String getAid() {
			return aid;
		}
		public void setAid(String aid) {
			this.aid = aid;
		}
	}
	
	public static class Request extends AbstractUspRequest {
		protected BodyOfIAppletInfo body 	= null;
		public void setBody(BodyOfIAppletInfo body) {
			this.body = body;
		}
		public BodyOfIAppletInfo getBody() {
			return body;
		}
		public String generateUrl() {
			// The base host is re-evaluated from LibraryFeatures.isREAL_SERVER() on every call,
			// and only the fixed path segment differs from the card-info request.
			return String.format("%s/api/mobile/getAppletInfo", LibraryFeatures.isREAL_SERVER() ? "https://prod.service.example" : "https://test.service.example");
		}
	}
	
	public static class Response extends AbstractUspResponse {
		protected STAppletDetailInfo body				= null;
		public void setBody(STAppletDetailInfo body) {
			this.body = body;
		}
		public STAppletDetailInfo getBody() {
			return body;
		}
	}
}

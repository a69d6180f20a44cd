/*
 * Describes one request/response exchange for fetching card information. A Request carries a
 * BodyOfIUsimInfo holding a cpf_id and builds its endpoint URL from the server-mode flag. The
 * matching Response carries the returned STUsimCardInfo. Callers set the request body before
 * sending and read getBody on the response, which stays null until something sets it.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp.profile;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspRequest;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspResponse;

public interface IUsimInfo {
	
	/**
	 * <pre>
	 *    body
	 *       cpf_id	
	 *    
	 * </pre>
	 **/
	public static class BodyOfIUsimInfo extends AbstractDao {
		protected String cpf_id					= null;
		
		public String getCpf_id() {
			return cpf_id;
		}
		public void setCpf_id(String cpf_id) {
			this.cpf_id = cpf_id;
		}
	}
	
	
	public static class Request extends AbstractUspRequest {
		protected BodyOfIUsimInfo body 	= null;
		public void setBody(BodyOfIUsimInfo body) {
			this.body = body;
		}
		public BodyOfIUsimInfo getBody() {
			return body;
		}
		public String generateUrl() {
			// The host is chosen anew on each call, so toggling LibraryFeatures.isREAL_SERVER()
			// between calls changes the returned URL, while the path stays fixed.
			return String.format("%s/api/mobile/getCardInfo", LibraryFeatures.isREAL_SERVER() ? "https://prod.service.example" : "https://test.service.example");
		}
	}
	
	public static class Response extends AbstractUspResponse {
		protected STUsimCardInfo body	= null;
		public void setBody(STUsimCardInfo body) {
			this.body = body;
		}
		public STUsimCardInfo getBody() {
			return body;
		}
	}
}

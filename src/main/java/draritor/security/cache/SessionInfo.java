package draritor.security.cache;

import java.io.Serializable;
import java.util.Date;

public class SessionInfo implements Serializable {

	private static final long serialVersionUID = -3789537256725108626L;

        private String sessionId;
        
        private Date lastRequestDate;

        /**
         * @return the sessionId
         */
        public String getSessionId() {
            return sessionId;
        }

        /**
         * @param sessionId the sessionId to set
         */
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        /**
         * @return the lastRequestDate
         */
        public Date getLastRequestDate() {
            return lastRequestDate;
        }

        /**
         * @param lastRequestDate the lastRequestDate to set
         */
        public void setLastRequestDate(Date lastRequestDate) {
            this.lastRequestDate = lastRequestDate;
        }
        
}

/*
 * Tracks which session holds each user id and when that session last made a request, in one shared
 * instance from getInstance, so a user is held by at most one session. addUser claims a user,
 * updateUser refreshes it, and removeUser, releaseUser and releaseAllUsers free it.
 * checkAvailability frees a user whose holder has been idle past a timeout. Every method is
 * synchronized on that instance.
 */
package draritor.security.cache;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserCache implements Serializable {

	private static final long serialVersionUID = -2039896991515108621L;

	/**
	 * A present key means the user already has a session, and only the synchronized methods below
	 * touch it.
	 */
	private Map<UUID, SessionInfo> users = new HashMap<UUID, SessionInfo>();

        /**
	 * Contains the instance of UserCache.
	 */
	private static UserCache instance;
                
	/**
	 * Instantiates a new instance of the UserCache class.
	 */
	private UserCache() {
		// no-op
	}
        
	/**
	 * Returns the instance of the UserCache.
	 * @return UserCache
	 */
	public static synchronized UserCache getInstance() {
		if (instance == null) {
			instance = new UserCache();
		}
		return instance;
	}
        
        /**
         * Returns false without touching the entry when the user already has a session.
         */
        public synchronized boolean addUser(UUID userId, String sessionId) {
            if (!users.containsKey(userId)) { //add a session for this user
                SessionInfo info = new SessionInfo();
                info.setSessionId(sessionId);
                info.setLastRequestDate(new Date());
                users.put(userId, info);
                return true;
            }
            return false;
        }
        
        /**
         * Returns true when the user has no entry or has been idle for at least timeout
         * milliseconds, and removes the idle entry. With timeout 1800000 and a last request
         * exactly 1800000 ms ago, the result is true.
         */
        public synchronized boolean checkAvailability(UUID userId, String sessionId, long timeout) {
            boolean check = true;
            if (users.containsKey(userId)) { //check the session of this user
                //retrieve the SessionInfo entry
                SessionInfo info = users.get(userId);
                if (info != null) {
                    Date date = info.getLastRequestDate();
                    Date now = new Date();
                    // A time equal to now, or later than now, counts as busy.
                    if (date.before(now)) {
                        long dateTime = date.getTime();
                        long nowTime = now.getTime();
                        if ((nowTime-dateTime) >= timeout) {
                            users.remove(userId);
                        } else {
                            check = false;
                        }
                    } else {
                        check = false;
                    }
                }
            }
            return check;
        }
        
        public synchronized void updateUser(UUID userId, String sessionId) {
            if (users.containsKey(userId)) { //update the SessionInfo
                //retrieve the SessionInfo entry
                SessionInfo info = users.get(userId);
                // Only the holding session moves the time forward.
                if (info != null && sessionId.equals(info.getSessionId())) {
                   info.setLastRequestDate(new Date());
                }
                users.put(userId, info);
            }
        }
        
        public synchronized boolean removeUser(UUID userId, String sessionId) {
            SessionInfo info = users.get(userId);
            // Removes the entry only when the session id matches the holder, while releaseUser
            // skips that check.
            if (info != null && info.getSessionId().equals(sessionId)) {
                return users.remove(userId) != null; 
            }
            return false;
        }
        
        public synchronized boolean releaseUser(UUID userId) {
            return users.remove(userId) != null;
        }
        
        public synchronized void releaseAllUsers() {
            users.clear();
        }
        
}

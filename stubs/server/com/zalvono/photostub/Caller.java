// Stand-in for the NAS photo server, written from the app's calls (net/WebApiConnectionManager,
// net/AbsConnectionManager): who is calling, from the PHPSESSID cookie or query parameter.
package com.zalvono.photostub;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account behind one request. A request without PHPSESSID is a guest (the app logs a guest
 * in without calling Auth.login). A PHPSESSID the server does not know, or no longer knows, is
 * an expired session.
 */
final class Caller {

    /** One sign-in: made by Auth.login, or for a guest who opened a password album. */
    static final class Session {
        final String sid;
        final String user;
        final boolean admin;
        /** Password albums opened with their password in this session. */
        final Set<String> unlocked = ConcurrentHashMap.newKeySet();

        Session(String sid, String user, boolean admin) {
            this.sid = sid;
            this.user = user;
            this.admin = admin;
        }
    }

    Session session;
    final boolean expired;
    /** scheme://host:port the request came to, for links handed out. */
    final String baseUrl;

    Caller(Session session, boolean expired, String baseUrl) {
        this.session = session;
        this.expired = expired;
        this.baseUrl = baseUrl;
    }

    String user() {
        return session == null ? "" : session.user;
    }

    boolean loggedIn() {
        return !user().isEmpty();
    }

    boolean admin() {
        return session != null && session.admin;
    }

    boolean unlocked(String albumPath) {
        return session != null && session.unlocked.contains(albumPath);
    }

    String shareUrl(String shareId) {
        return shareId == null ? "" : baseUrl + "/photo/share/" + shareId;
    }
}

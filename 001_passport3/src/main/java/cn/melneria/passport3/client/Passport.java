/*
 * Acts as the client side of a session and account service: it resolves a browser's session, looks
 * up accounts, ends sessions and checks who is online, each through an HTTP call made by
 * jsonClient. Server replies are read as JSON envelopes with a status and a result. For session
 * and account calls, status 0 with a result map is turned into a Session or Account. recognize and
 * the two logout methods also read or expire cookies through WebUtils, using the configured cookie
 * names and the host's root domain. The setters configure shared state, and jsonClient must be set
 * before any remote method is used.
 */
package cn.melneria.passport3.client;

import cn.melneria.passport3.account.entity.Account;
import cn.melneria.passport3.account.entity.Session;
import cn.melneria.passport3.util.T;
import cn.melneria.passport3.util.WebUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.type.TypeReference;

public class Passport {
	/**
	 * Each path is added to a server root held by jsonClient: the recognize path goes to
	 * recognizeRoot, and the other three go to passportRoot.
	 */
	String RECOGNIZE_URI = "/client/api/recognize.jsp";
	String ACCOUNT_INFO_URI = "/client/api/get_account_info.jsp";
	String LOGOUT_URI = "/client/api/logout.jsp";
	String ONLINE_URI = "/client/api/isOnline.jsp";
	/**
	 * Jackson type tokens passed to jsonClient.parse, so that replies come back as a generic map,
	 * a Session or an Account.
	 */
	TypeReference<Map<String, Object>> trfMap = new TypeReference<Map<String, Object>>() {};
	TypeReference<Session> trfSession = new TypeReference<Session>() {};
	TypeReference<Account> trfAccount = new TypeReference<Account>() {};

    /**
     * Default cookie names. The session name is also the query parameter name, both when reading
     * the incoming request and when calling the recognize and logout endpoints.
     */
    String sessionCookieName = "common_session_id";
    String userCookieName = "cmu";
    /**
     * Sent as the application field on logout calls; it stays null unless setApplication is
     * called.
     */
    String application;

	/**
	 * Every remote method dereferences this for the server root and for the HTTP call, so it has
	 * to be injected first.
	 */
	JsonClient jsonClient;
	public void setJsonClient(JsonClient jsonClient) {
        this.jsonClient = jsonClient;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getApplication() {
        return application;
    }

	public String getSessionCookieName() {
        return sessionCookieName;
    }

    public void setSessionCookieName(String sessionCookieName) {
        this.sessionCookieName = sessionCookieName;
    }

    public String getUserCookieName() {
        return userCookieName;
    }

    public void setUserCookieName(String userCookieName) {
        this.userCookieName = userCookieName;
    }

    /**
     * Recognize the current session from the request parameter or cookie;
     * clears the session and user cookies when the server does not recognize it,
     * and keeps them when the server cannot be asked.
     * 
     * @param request
     * @param response
     */
    public Session recognize(HttpServletRequest request, HttpServletResponse response) {
    	//get token from param or cookie
        String sessionId = request.getParameter(sessionCookieName);
        // A request parameter takes priority over the cookie, so a session id passed in the URL
        // overrides the cookie the browser holds.
        if (sessionId == null) {
            sessionId = WebUtils.getCookie(request, sessionCookieName);
            if (sessionId == null) {
            	return null;
            }
        }
        
        //Get the remote ip address
        String userIp = WebUtils.getIp(request);
        
        //recognize from server; when it cannot be asked, keep the cookies
        Session session;
        // recognizeFrom turns every failure, including an empty reply, into IllegalStateException.
        // Returning here leaves the cookies untouched, so an unreachable server does not log the
        // user out.
        try {
            session = recognizeFrom(sessionId, userIp);
        } catch (IllegalStateException e) {
            return null;
        }

        // A null session here means the server answered but did not accept the id. Both cookies
        // are then expired on the root domain with path "/", matching how removeCookie addresses
        // them.
        if(session == null) {
            //remove session id & user cookies
            String domain = WebUtils.getRootDomain(request.getServerName());
            WebUtils.removeCookie(response, sessionCookieName, domain, "/");
            WebUtils.removeCookie(response, userCookieName, domain, "/");
        }

        return session;
    }
	
	Session recognizeFrom(String sessionId, String userIp) {
        Session session = null;
		try{
			//build post url
        	StringBuilder url = new StringBuilder(jsonClient.recognizeRoot + RECOGNIZE_URI);
        	// The id is URL-encoded as UTF-8 and sent under the session cookie name, followed by
        	// the client address from WebUtils.getIp, also encoded.
        	url.append("?").append(this.sessionCookieName).append("=").append(URLEncoder.encode(sessionId, "UTF-8"));
        	url.append("&ip=").append(URLEncoder.encode(T.stringValue(userIp, ""), "UTF-8"));
        	
        	JsonResult jsonResult = jsonClient.getHttpJsonResult(url.toString(), null);
        	String result = jsonResult.getResult();
        	// A blank body counts as a failure, not as an unknown session: the IOException is
        	// wrapped by the catch below, so recognize keeps the cookies.
        	if(T.isNotBlank(result)){
        		Map<String, Object> map = jsonClient.parse(result, trfMap);
        		if(map != null) {
        			Object obj = map.get("status");
        			//if status=0 and json is map
        			int status = -1;
        			// Two reply shapes are accepted. In an envelope with a status, only status 0
        			// with a non-null result map yields a Session. A body with no status key is
        			// parsed whole as a Session.
        			if(obj != null){
        				status = T.intValue(obj.toString(), -1);
        				if(status == 0){
        					Map<String, Object> stringMap =  (Map<String, Object>) map.get("result");
        					if(stringMap != null) {
        					    // The result map is serialized back to JSON and parsed again, so
        					    // that jsonClient maps it onto the Session type.
        					    String tokenString = jsonClient.unparse(stringMap);
        						session = jsonClient.parse(tokenString, trfSession);
	        				}
        				}
        			} else {
        				session = jsonClient.parse(result, trfSession);
        			}
        		}
        	}else{
        		//For locating errors
        		System.out.println("--------Passport recognizeFromresult 为空，参数sessionId ：" + sessionId + " userIp: " + userIp + "--------");
        		throw new IOException(jsonResult.getMessage());
        	}
        	return session;
		}catch (Exception e) {
			System.out.println("--------Passport recognizeFrom Exception start--------");
			e.printStackTrace();
			System.out.println("--------Passport recognizeFrom Exception end--------");
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Get user account info by user id
	 * @param accountId
	 */
	public Account getAccount(long accountId) {
		return getAccountFrom(accountId, null, null, null);
	}

	/**
	 * Get user account info by user name(nickname)
	 * @param username
	 */
	public Account getAccountByName(String username) {
		return getAccountFrom(0L, username, null, null);
	}

	/**
	 * Get user account info by user email
	 * @param email
	 */
	public Account getAccountByEmail(String email) {
		return getAccountFrom(0L, null, email, null);
	}

	/**
	 * Get user account info by mobile number
	 * @param mobile
	 */
	public Account getAccountByMobile(String mobile) {
		return getAccountFrom(0L, null, null, mobile);
	}

	/**
	 * Get user account info from account server
	 * Only one of the four parameters can require, others is not required
	 * @param accountId
	 * @param username
	 * @param email
	 * @param mobile
	 */
    Account getAccountFrom(long accountId, String username, String email, String mobile) {
        // All four keys are posted on every call; the public wrappers pass 0 or null for the
        // lookups they do not use. Unlike recognizeFrom, errors are printed and swallowed, so null
        // covers network failure, a missing or non-zero status and an absent result alike.
        Account account = null;
        try {
            String url = jsonClient.passportRoot + ACCOUNT_INFO_URI;
            Map<String, Object> params = new LinkedHashMap<String, Object>(4);
            params.put("accountId", accountId);
            params.put("username", T.stringValue(username, ""));
            params.put("email", T.stringValue(email, ""));
            params.put("mobile", T.stringValue(mobile, ""));
            JsonResult jsonResult = jsonClient.post(url, params, null);
            String result = jsonResult.getResult();
            if (T.isNotBlank(result)) {
                Map<String, Object> map = jsonClient.parse(result, trfMap);
                if (map != null) {
                    Object obj = map.get("status");
                    // if status=0 and json is map
                    int status = -1;
                    // Without a status key the status stays -1, so a reply that is not an envelope
                    // gives null.
                    if (obj != null) {
                        status = T.intValue(obj.toString(), -1);
                    }
                    if (status == 0) {
                        Map<String, Object> stringMap = (Map<String, Object>) map.get("result");
                        if (stringMap != null) {
                            String tokenString = jsonClient.unparse(stringMap);
                            account = jsonClient.parse(tokenString, trfAccount);
                        }
                    }
                }
            }
        }catch (Exception e) {
			System.out.println("--------Passport getAccountFrom Exception start--------");
			e.printStackTrace();
			System.out.println("--------Passport getAccountFrom Exception end--------");		
		}
        return account;
    }
	
	/**
	 * 退出一次会话
	 * @param request
	 * @param response
	 */
	public void logout(HttpServletRequest request, HttpServletResponse response){
		// Only the cookie is read here, not the request parameter that recognize also accepts;
		// accountId 0 goes with it to the server.
		String sessionId = WebUtils.getCookie(request, sessionCookieName);
		logoutFrom(sessionId, 0);
		// Only the session cookie is expired; the user cookie is left in place.
		if(request != null && response != null){
            String domain = WebUtils.getRootDomain(request.getServerName());
            WebUtils.removeCookie(response, sessionCookieName, domain, "/");
		}
	}
	
	
	/**
	 * 退出一个用户的所有会话
	 * @param accountId
	 */
	public void logoutByAccountId(long accountId , HttpServletRequest request, HttpServletResponse response){
		// An empty session id is sent together with the account id; the caller's own session
		// cookie is also expired when both a request and a response are given.
		logoutFrom("", accountId);
		if(request != null && response != null){
            String domain = WebUtils.getRootDomain(request.getServerName());
            WebUtils.removeCookie(response, sessionCookieName, domain, "/");
		}
	}
	
	/**
	 * 发送退出请求到服务端
	 * @param sessionId
	 * @param accountId
	 */
	void logoutFrom(String sessionId, long accountId){
    	// Failures and a non-zero status are only printed and never reach the caller, so logout
    	// and logoutByAccountId clear the local cookie whatever the server answered.
    	try{
    		String url = jsonClient.passportRoot + LOGOUT_URI;
    		Map<String, Object> params = new LinkedHashMap<String, Object>(2);
    		params.put(this.sessionCookieName, T.stringValue(sessionId, ""));
    		params.put("accountId", accountId);
            params.put("application", T.stringValue(application, ""));
    		JsonResult jsonResult = jsonClient.post(url, params, null);
        	String result = jsonResult.getResult();
        	if(T.isNotBlank(result)){
        		Map<String, Object> map = jsonClient.parse(result, trfMap);
        		if(map != null) {
        			Object obj = map.get("status");
        			//if status=0 and json is map
        			int status = -1;
        			if(obj != null){
        				status = T.intValue(obj.toString(), -1);
        			}
        			if(status != 0){
        				System.out.println("退出登录失败");
        			}
        		}
        	}
    	}catch (Exception e) {
			System.out.println("--------Passport logoutFrom Exception start--------");
			e.printStackTrace();
			System.out.println("--------Passport logoutFrom Exception end--------");
		}        	
	}
	
	/**
	 * 判断用户是否在线
	 * @param accountId
	 */
	public boolean isOnline(long accountId){
	    boolean result = false;
    	try{
    		//build post url
        	StringBuilder url = new StringBuilder(jsonClient.passportRoot + ONLINE_URI);
        	url.append("?accountId=").append(accountId);
        	
        	JsonResult jsonResult = jsonClient.getHttpJsonResult(url.toString(), null);
        	if(T.isNotBlank(jsonResult.getResult())){
        	    Map<String, Object> map = jsonClient.parse(jsonResult.getResult(), trfMap);
        	    if(map != null){
        	       // The result value is cast to Boolean; a missing or non-Boolean value throws
        	       // inside the try, and the method returns false.
        	       result = ((Boolean)map.get("result"));
        	    }
        	}
    	}catch (Exception e) {
			System.out.println("--------Passport isOnline Exception start--------");
			e.printStackTrace();
			System.out.println("--------Passport isOnline Exception end--------");
		}
    	return result;
	}
	
    /**
     * Asks for the online state of many accounts in one batch request. It returns the server's
     * '#'-separated result split into an array, or null when the reply is empty or the call fails.
     */
    public String[] collectOnline(String[] accountIds) {
        String[] onlineUsers = null;
        try {
            // build post url
            StringBuilder url = new StringBuilder(jsonClient.passportRoot + ONLINE_URI);
            StringBuilder accountIdsStr = new StringBuilder();
            // Ids that do not parse as a long are dropped without notice, and each kept id gets a
            // trailing comma: ["12","x","34"] becomes accountIds=12,34, in the URL.
            for (String str : accountIds) {
                try {
                    Long.parseLong(str);
                    accountIdsStr.append(str).append(",");
                } catch (Exception e) {
                }
            }
            url.append("?batch=true&accountIds=").append(accountIdsStr);

            JsonResult jsonResult = jsonClient.getHttpJsonResult(url.toString(), null);
            if (T.isNotBlank(jsonResult.getResult())) {
                Map<String, Object> map = jsonClient.parse(jsonResult.getResult(), trfMap);
                if (map != null) {
                    String result = (String) map.get("result");
                    if (T.isNotBlank(result)) {
                        // An empty result string leaves onlineUsers null rather than giving an
                        // empty array.
                        onlineUsers = result.split("#");
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("--------Passport isOnline Exception start--------");
            e.printStackTrace();
            System.out.println("--------Passport isOnline Exception end--------");
        }
        return onlineUsers;
    }
}

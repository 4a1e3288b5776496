/*
 * Mutable data holder for one session: its id, account id, last client IP, last activity time,
 * expiry time and application name, each with a plain getter and setter and no validation.
 */
package cn.melneria.passport3.account.entity;

import java.util.Date;

public class Session {

	String sessionId;
	/**
	 * A primitive long, so an unset account id reads as 0 rather than null.
	 */
	long accountId;
	String lastIp;
	Date lastActiveAt;
	Date expiryAt;
	String application;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getLastIp() {
		return lastIp;
	}

	public void setLastIp(String lastIp) {
		this.lastIp = lastIp;
	}

	public Date getLastActiveAt() {
		return lastActiveAt;
	}

	public void setLastActiveAt(Date lastActiveAt) {
		this.lastActiveAt = lastActiveAt;
	}

	public Date getExpiryAt() {
		return expiryAt;
	}

	public void setExpiryAt(Date expiryAt) {
		this.expiryAt = expiryAt;
	}


	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}


}

package cn.melneria.passport3.account.entity;

/**
 * Plain holder for a passport account, with the members the client reads.
 */
public class Account {

	long accountId;
	String email;

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}

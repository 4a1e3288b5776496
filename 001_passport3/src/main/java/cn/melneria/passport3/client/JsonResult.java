package cn.melneria.passport3.client;

/**
 * Outcome of a call to the passport server: a code and message when the server answers with a
 * {"code":...} body, otherwise the raw body in result.
 */
public class JsonResult {

	int code;
	String message;
	String result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}

/*
 * Calls remote passport HTTP endpoints and turns each response into a JsonResult or a map. Each
 * request goes through simpleHttpTemplate when it is set and otherwise through the commons
 * HttpClient, so one of the two setters must be called first; with neither set, the body stays
 * empty. A trimmed body that starts with {"code": is parsed into JsonResult by the shared parser,
 * and any other body is wrapped raw via setResult. The account methods build their URL from
 * passportRoot, post form parameters, then parse the raw body as a map and branch on its "status"
 * entry.
 */
package cn.melneria.passport3.client;

import cn.melneria.passport3.account.entity.Account;
import cn.melneria.passport3.util.CacheParser3;
import cn.melneria.passport3.util.T;
import cn.melneria.r.client.EntityBuilder;
import cn.melneria.r.client.ResponseExtractor;
import cn.melneria.r.client.SimpleHttpTemplate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.type.TypeReference;

@SuppressWarnings("deprecation")
public class JsonClient {

	TypeReference<JsonResult> trfJsonResult = new TypeReference<JsonResult>() {
	};
	
	TypeReference<Map<String, Object>> trfMap = new TypeReference<Map<String, Object>>() {
	};

	/**
	 * Shared by all parse, unparse and response-decoding calls in this class.
	 */
	protected CacheParser3 cacheParser = new CacheParser3();
	
	/**
	 * Base URL that the account methods append endpoint paths to; if it is unset, string
	 * concatenation makes those URLs start with "null".
	 */
	public String passportRoot;

	public String recognizeRoot;
	
	SimpleHttpTemplate simpleHttpTemplate;
	
	HttpClient httpClient;
	
	public void setSimpleHttpTemplate(SimpleHttpTemplate simpleHttpTemplate) {
		this.simpleHttpTemplate = simpleHttpTemplate;
	}

	
	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}



	public String getPassportRoot() {
		return passportRoot;
	}

	public void setPassportRoot(String passportRoot) {
		this.passportRoot = passportRoot;
	}

	public String getRecognizeRoot() {
		return recognizeRoot;
	}

	public void setRecognizeRoot(String recognizeRoot) {
		this.recognizeRoot = recognizeRoot;
	}
	
	/**
	 * Posts params as a form and returns the body, or "" on a non-200 status or any exception,
	 * which is only printed. The finally block releases the connection whatever happens.
	 */
	public String httpCall(String url, NameValuePair[] params){
    	PostMethod post = new PostMethod(url);
    	int statusCode = HttpStatus.SC_OK;
    	String result = "";

    	try {
    			// With null params the request goes out as a POST with no form fields; get()
    			// relies on this and passes its query string in the URL instead.
    			if (params!=null){
    				post.addParameters(params);
    			} 
                httpClient.executeMethod(post);
                statusCode = post.getStatusCode();
                if(statusCode == HttpStatus.SC_OK){
                	// No charset is given, so the body is decoded with the platform default.
                	BufferedReader br = new BufferedReader(new InputStreamReader(post.getResponseBodyAsStream()));
                	String line = null; 
                	StringBuffer sb = new StringBuffer();
                	// readLine drops line terminators, so a two-line body "a" and "b" comes back
                	// as "ab".
                	while ((line=br.readLine()) != null) { 
                		sb.append(line);
                	}
                	br.close();
                	
                   result = sb.toString();
                }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	finally {
    		try{
    			post.releaseConnection();
    		}catch(Exception e){e.printStackTrace();}
    	}
    	return result;
	}
	
	/**
	 * GET counterpart of httpCall with the same rules: "" for a non-200 status or an exception,
	 * and the connection is always released.
	 */
	public String httpGet(String url){
    	GetMethod get = new GetMethod(url);
    	int statusCode = HttpStatus.SC_OK;
    	String result = "";

    	try {
                statusCode = httpClient.executeMethod(get);
                if(statusCode == HttpStatus.SC_OK){
                	BufferedReader br = new BufferedReader(new InputStreamReader(get.getResponseBodyAsStream()));
                	String line = null; 
                	StringBuffer sb = new StringBuffer();
                	while ((line=br.readLine()) != null) { 
                		sb.append(line);
                	}
                	br.close();
                	
                   result = sb.toString();
                }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	finally {
    		try{
    			get.releaseConnection();
    		}catch(Exception e){e.printStackTrace();}
    	}
    	return result;
	}
	
	/**
	 * Returns the entity text for status 200 and otherwise throws IOException carrying the status
	 * line; getHttpJsonResult turns that into a -1 result, while post and get let it propagate.
	 */
	ResponseExtractor<String> getResponseExtractor(){
		return new ResponseExtractor<String>(){

			@Override
			public String extractData(HttpResponse response) throws IOException {
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode()==HttpStatus.SC_OK)
					return EntityUtils.toString(response.getEntity());
				throw new IOException(statusLine.toString());
			}
			
		};
	}
	
	/**
	 * Unlike post and get, this catches every transport exception as code -1 and has no empty-body
	 * check, so an empty body yields a JsonResult whose result is "".
	 */
	public JsonResult getHttpJsonResult(String url, String refererUri){
		String result = "";
		try{
			if(simpleHttpTemplate!=null)
				result = simpleHttpTemplate.get(url, refererUri, getResponseExtractor());
			else if(simpleHttpTemplate==null && httpClient!=null){
				result = httpGet(url);
			}
		}catch(Exception e){
			JsonResult json = new JsonResult();
			json.setMessage(-1, "接口调用出错");
			return json;
		}
		
		result = result.trim();
		// indexOf == 0 is an exact prefix test: {"code":0,...} is parsed, while {"status":0} or {
		// "code":0} with a space after the brace is wrapped as raw text.
		if(result.indexOf("{\"code\":")==0){
			return cacheParser.parse(result, trfJsonResult);
		}else{
			JsonResult json = new JsonResult();
			json.setResult(result);
			return json;
		}
	}
	
	/**
	 * Exceptions from the template or from the parameter loop reach the caller; only an empty or
	 * blank body is turned into a -1 result.
	 */
	public JsonResult post(String url, Map<String,Object> params, String refererUri) throws Exception {
		String result = "";
		if(simpleHttpTemplate!=null)
			result = simpleHttpTemplate.post(url, refererUri, getResponseExtractor(), EntityBuilder.entity().params(params).build());
		else if(simpleHttpTemplate==null && httpClient!=null){
			// Copies the map into NameValuePair entries in key-set order; a null value throws
			// NullPointerException from toString.
			int size = params.size();
			NameValuePair[] nameValuePair = new NameValuePair[size];
			int i=0;
			Set<String> keySet = params.keySet();
			for(String key : keySet){
				nameValuePair[i] = new NameValuePair(key, params.get(key).toString());
				i++;
			}
			result = httpCall(url, nameValuePair);
		}
		
		if (result == null || result.trim().length() == 0) {
			JsonResult json = new JsonResult();
			json.setMessage(-1, "返回空结果集,提交有误!");
			return json;
		}
		
		result = result.trim();
		if(result.indexOf("{\"code\":") == 0){
			return cacheParser.parse(result, trfJsonResult);
		}else{
			JsonResult json = new JsonResult();
			json.setResult(result);
			return json;
		}
	}
	
	public JsonResult get(String url, Map<String,Object> params, String refererUri) throws Exception {
		// Appends the parameters as a GBK-encoded query string, leaving the names unencoded. With
		// url "a.jsp" and {id=5} the result is "a.jsp?&id=5"; with "a.jsp?x=1" it is
		// "a.jsp?x=1&id=5". An empty map leaves the url unchanged.
		if(!params.isEmpty()){
			StringBuilder sd = new StringBuilder(url);
			if(url.lastIndexOf("?")==-1) sd.append("?");
			for(String name : params.keySet())
				 sd.append("&").append(name).append("=").append(URLEncoder.encode(String.valueOf(params.get(name)), "GBK"));
			url = sd.toString();
		}

		String result = "";
		if(simpleHttpTemplate!=null)
			result = simpleHttpTemplate.get(url, refererUri, getResponseExtractor());
		else if(simpleHttpTemplate==null && httpClient!=null){
			// The fallback sends the built URL through httpCall, which means a POST that carries
			// the query string and no form fields.
			result = httpCall(url, null);
		}
		if (result == null || result.trim().length() == 0) {
			JsonResult json = new JsonResult();
			json.setMessage(-1, "返回空结果集,提交有误!");
			return json;
		}
		
		result = result.trim();
		if(result.indexOf("{\"code\":") == 0){
			return cacheParser.parse(result, trfJsonResult);
		}else{
			JsonResult json = new JsonResult();
			json.setResult(result);
			return json;
		}
	}
	
	/**
	 * Returns an immutable empty map for a blank string or any parse failure, so callers must copy
	 * it before adding entries.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> json2Map(String json){
		if(T.isBlank(json)) return Collections.emptyMap();
		try {
			return cacheParser.parse(json, trfMap);
		} catch (Exception e) {
			return Collections.emptyMap();
		}
	}
	
	public <T> T parse(String line,TypeReference<T> typeReference){
		return cacheParser.parse(line, typeReference);
	}
	
	public String unparse(Object o){
		return cacheParser.unparse(o);
	}
	
	
	/**
	 * Returns the "result" map when the reply's status is 0. It returns null when the raw body is
	 * blank, parses to null, carries another or missing status, or the call throws. It reads
	 * getResult, which post fills with the raw body when that body does not start with {"code":.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getScreenName(String consumerEnNames, long accountId, String enc) {			
		Map<String, String> screenNameMap = null;
		String apiUrl = this.passportRoot + "/open/api/getOpenScreenName.jsp";
		Map<String, Object> params = new HashMap<String, Object>(4);
		params.put("accountId", accountId);
		params.put("types", consumerEnNames);
		params.put("req_enc", enc);
		params.put("resp_enc", enc);
		try {
			JsonResult jsonResult = this.post(apiUrl, params, null);
			String result = jsonResult.getResult();
			if(T.isNotBlank(result)){
				Map<String, Object> map = this.parse(result, trfMap);
				if(map!=null){
					Object obj = map.get("status");
					int status = -1;
					if(obj!=null){
						status = T.intValue(obj.toString(), -1);
					}
					if(status==0){
						// The cast is unchecked: values are not verified to be strings, so a
						// non-string value fails only when a caller reads it as a String.
						screenNameMap = (Map<String, String>)map.get("result");
					}
				}
			}
		} catch (Exception e){ 
			System.out.println("--------JsonClient getScreenName Exception start--------");
			e.printStackTrace();
			System.out.println("--------JsonClient getScreenName Exception end--------");
			return null;
		}
		
		return screenNameMap;
	}
	
	
	/**
	 * Posts the account id and email and ignores the reply; failures are only printed, and a null
	 * account just logs a line.
	 */
	public void activateEmail(Account account){
		if(account!=null){
			String changeEmailApiUrl = this.passportRoot + "/api/activateEmail.jsp";
			Map<String, Object> params = new HashMap<String, Object>(2);
			params.put("accountId",account.getAccountId());
			params.put("email",account.getEmail());
			try {
				this.post(changeEmailApiUrl, params, null);
			} catch (Exception e){ 
				System.out.println("--------JsonClient activateEmail start--------");
				e.printStackTrace();
				System.out.println("--------JsonClient activateEmail end--------");
			}
		}else{
			System.out.println("-----------------JsonClient activateEmail account is null---------------------------------");
		}
	}
	
	/**
	 * Returns the new account id as text on status 0 and the server's desc text on any other
	 * status. A blank raw result is returned unchanged, and a fixed failure message is returned
	 * when anything throws.
	 */
	public String register(String username, String email, String password, String passwordConfirm, String returnUrl, String ip){
		String registerApiUrl = this.passportRoot + "/api/registerUser.jsp";
		Map<String, Object> params = new HashMap<String, Object>(5);
		params.put("username", username);
		params.put("email", email);
		params.put("password", password);
		params.put("passwordConfirm", passwordConfirm);
		params.put("return", returnUrl);
		params.put("ip", ip);
		try {
			JsonResult jsonResult = this.post(registerApiUrl, params, null);
			String result = jsonResult.getResult();
			// Blank covers null, "" and whitespace; that value is returned as is, so callers must
			// check for it before treating the return as an id.
			if(!StringUtils.isNotBlank(result)){
				return result;
			}
			// A null map or a missing accountId or desc entry throws NullPointerException, which
			// the catch turns into the failure message.
			Map<String, Object> map = this.parse(result, trfMap);
			Object obj = map.get("status");
			int status = -1;
			if(obj!=null){
				status = T.intValue(obj.toString(), -1);
			}
			if(status == 0){
				return map.get("accountId").toString();
			}else{
				return map.get("desc").toString();
			}
		} catch (Exception e){ 
			System.out.println("--------JsonClient register start--------");
			e.printStackTrace();
			System.out.println("--------JsonClient register end--------");
			return "注册失败";
		}
	}
	
	public String sendActivateEmail(long accountId, String returnUrl){
		String sendActivateEmailApiUrl = this.passportRoot + "/api/sendActivateEmail.jsp";
		String host = this.passportRoot.replaceAll("http://", "").replaceAll("/passport2", "");
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("accountId", accountId);
		params.put("host", host);
		params.put("returnUrl", returnUrl);
		try {
			JsonResult jsonResult = this.post(sendActivateEmailApiUrl, params, null);
			String result = jsonResult.getResult();
			if(!StringUtils.isNotBlank(result)){
				return result;
			}
			Map<String, Object> map = this.parse(result, trfMap);
			Object obj = map.get("status");
			int status = -1;
			if(obj!=null){
				status = T.intValue(obj.toString(), -1);
			}
			if(status == 0){
				// On status 0 the reply's codeNumber is returned; otherwise the same blank, desc
				// and failure rules as register apply.
				return map.get("codeNumber").toString();
			}else{
				return map.get("desc").toString();
			}
		} catch (Exception e){ 
			System.out.println("--------JsonClient sendActivateEmail start--------");
			e.printStackTrace();
			System.out.println("--------JsonClient sendActivateEmail end--------");
			return "发送激活邮件失败";
		}
	}
}

/*
 * Static helpers for servlet code, with no shared state. They build a client address from the
 * socket address and proxy headers, read and expire cookies, and map a host name to the domain the
 * cookies are set on. They also reorder a string's characters reversibly through the encode and
 * decode pair, and pull a charset-like value out of a query string.
 */
package cn.melneria.passport3.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebUtils {

    /**
     * for 源站IP
     * @param request
     */
    public static String getIp(HttpServletRequest request) {
        // X-Real-IP is checked first, then X-Forwarded-For, then the socket address. When several
        // hops are forwarded, two of them can be joined with a slash, so the result is not always
        // a single address.
        String ipAddr = request.getRemoteAddr();
        String forwardedFor =request.getHeader("X-Forwarded-For");
        String realIp =request.getHeader("X-Real-IP");
        String ip=null;
        String[] ips=null;
        if (realIp==null) {
            if (forwardedFor==null) {
                ip=ipAddr;
            }else{
                ips = forwardedFor.split(",");
                if (ips!=null && ips.length>=2) {
                    ip = ips[0].trim() + "/" + ips[1].trim();//forwardedFor 
                }else{
                    ip=forwardedFor;//公网ip
                }
            }
        } else{
            // When X-Real-IP is set and differs from X-Forwarded-For, three or more hops join the
            // first two, exactly two keep only the first, and a single entry keeps the whole
            // header.
            if (forwardedFor == null || realIp.equals(forwardedFor)) {
                ip=realIp;
            }else{
                ips=forwardedFor.split(",");//转发请求
                if(ips!=null){
                    if(ips.length>2){
                        ip=ips[0].trim()+"/"+ips[1].trim();
                    }else if(ips.length==2){
                        ip=ips[0].trim();
                    }else{
                        ip=forwardedFor;
                    }
                }
            }
        }
        // Every branch above assigns ip, since split never returns null; the trim removes spaces
        // left from the header.
        return ip.trim();
    }

    /**
     * Builds the client ip from the remote address and the proxy headers.
     * @param request
     */
    public static String getIp2(HttpServletRequest request) {
        String ipAddr = request.getRemoteAddr();
        String forwardedFor = request.getHeader("X-Forwarded-For"); // 用户真实的
                                                                    // IP地址
        // If through lvs & nginx, forwarded_for will be "realIp, forwardedIp"
        String realIp = request.getHeader("X-Real-IP");
        String ip = null;

        if (realIp == null) {
            if (forwardedFor == null) {
                ip = ipAddr;// 没有转发请求
            } else {
                ip = ipAddr + "/" + forwardedFor.split(",")[0];// 转发请求
            }
        } else {
            if (realIp.equals(forwardedFor)) {
                ip = realIp;// 公网ip
            } else {
                // forwardedFor has the form of proxy servers :
                // "originClient, proxy1, proxy2 ...", the first is the real
                // address of user.
                if (forwardedFor != null) {
                    forwardedFor = forwardedFor.split(",")[0];
                }
                ip = realIp + "/" + forwardedFor;// 使用nginx
            }
        }

        return ip;
    }

    public static String getCookie(HttpServletRequest request, String cookieName) {
    	Cookie[] cookies = request.getCookies();
    	if(cookies!=null){
            // Returns the value of the first cookie whose name matches exactly, or null when the
            // request has no cookies or none match.
            for (Cookie c : cookies) {
                if(c.getName().equals(cookieName))
                    return c.getValue();
            }
    	} 
        return null;
    }

    public static String getRootDomain(String serverName) {
        if (serverName == null) return null;
        // Reduces the host to a domain with a leading dot whose second-level label starts with pc:
        // a.b.pcx.com.cn becomes .pcx.com.cn. Other hosts come back unchanged and are used as the
        // cookie domain as they are.
        return serverName.replaceFirst(".+?\\.(pc.+?)\\.com\\.cn$", ".$1.com.cn");
    }
    
    public static void removeCookie(HttpServletResponse response, String cookieName, String domain, String path) {
        // The browser drops the cookie only when the name, domain and path sent here match the
        // ones it was set with; max age 0 makes it expire at once.
        Cookie cookie =new Cookie(cookieName,"");
        cookie.setDomain(domain);
        cookie.setPath(path);
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }
    
    /**
     * 对传入的字符串进行加密处理，得到加密后的字符串。
     * 
     * @param input 输入的字符串
     * @return 新的字符串
     */
    public static String encode(String input) {
    	if (input == null || "".equals(input)) {
    		return input;
    	}
    	
    	int len = input.length();
    	if (len == 1) {
    		return input;
    	}
    	
    	// Characters are reordered, never changed: pairs are taken outward from the middle, right
    	// side first. "abcd" gives "cbda"; with an odd length the middle character goes last, so
    	// "abcde" gives "dbeac".
    	int start1 = 0;
    	int start2 = 0;
    	
    	char middle = 0;
    	
    	if ((len % 2) == 0) {
    		start1 = len / 2;
    		start2 = start1 - 1;
    	} else {
    		start1 = len / 2 + 1;
    		start2 = start1 - 2;
    		middle = input.charAt(start1 - 1);
    	}
    	
    	StringBuffer buf = new StringBuffer(len);
    	
    	for (int i = 0; i < len / 2; i++) {
    		buf.append(input.charAt(i + start1));
        	buf.append(input.charAt(start2 - i));
    	}
    	if (middle != 0) {
    		buf.append(middle);
    	}
    
    	return buf.toString();
	}
    
    /**
     * 对经过加密处理的字符串进行解密
     * 
     * @see	encode
     * @param input	待解密的字符串
     * @return	解密后的字符串
     */
    public static String decode(String input) {
    	if (input == null || "".equals(input)) {
    		return input;
    	}
    	
    	int len = input.length();
    	
    	if (len == 1) {
    		return input;
    	}
    	
    	StringBuffer buf = new StringBuffer(len);
    	
    	// Undoes encode. Odd-index characters read from the end give the left half, the last
    	// position holds the odd-length middle, and even-index characters in order give the right
    	// half: "dbeac" yields a,b then c then d,e, which is "abcde".
    	int steps = 0;
    	
    	if ((len % 2) == 0) {
        	steps = len;
        } else {
        	steps = len - 1;
        }
        
        for (int i = 0; i < steps; i +=2) {
        	buf.append(input.charAt(steps - i - 1));
        }
    
    	if (len % 2 > 0) {
    		buf.append(input.charAt(len - 1));
    	}
        
    	for (int i = 0; i < steps; i +=2) {
    		buf.append(input.charAt(i));
    	}
    
    	return buf.toString();
    }
    
    /**
     * 获取指定字符串
     * 
     * @param queryString
     * @param key 键值
     */
    public static String getQueryValue(String queryString, String key) {
	    if (queryString == null || queryString.length() == 0) {
	    	return null;
	    }
	    
	    // indexOf matches the key anywhere, even inside another parameter, and the value starts
	    // right after the key, so a key given without its '=' leaves the '=' in the value.
	    int reqIdx = queryString.indexOf(key);
	    if (reqIdx == -1) return null;
	
	    int endIdx;
	    String enc = null;
	    reqIdx = reqIdx + key.length();
	    int i = reqIdx;
	    
	    for (; i < queryString.length(); i++) {
	        char c = queryString.charAt(i);
	        if (c == '&') {
	          break;
	        }
	      }
	    // value runs up to the next '&' or the end of the query string
	    endIdx = i;
	    if (endIdx > reqIdx) {
	        enc = queryString.substring(reqIdx, endIdx);
	        // Only gbk or utf-8, in any case, is returned and echoed to standard error; any other
	        // value, or an empty one, gives null. For "a=1&enc=UTF-8" with key "enc=" the result
	        // is "UTF-8".
	        if (enc.equalsIgnoreCase("gbk") || enc.equalsIgnoreCase("utf-8")) {
	        	System.err.println("error :" + key + " is " + enc);
	        }else{
	        	enc = null;
	        }
	    }
	    
	    return enc;
    }
}

package cn.melneria.passport3.util;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON reading and writing over one shared Jackson mapper. Properties the target type lacks are
 * ignored, because the server's JSON carries more than the entities hold.
 */
public class CacheParser3 {

	static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * @throws IllegalArgumentException when the text is not JSON of that type
	 */
	public <T> T parse(String json, TypeReference<T> typeReference) {
		try {
			return mapper.readValue(json, typeReference);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String unparse(Object o) {
		try {
			return mapper.writeValueAsString(o);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

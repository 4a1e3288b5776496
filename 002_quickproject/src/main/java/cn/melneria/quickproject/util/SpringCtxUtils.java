package cn.melneria.quickproject.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Register as a bean; it keeps the ApplicationContext it is given so that code outside Spring,
 * such as BaseService, can look beans up by type.
 */
public class SpringCtxUtils implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		SpringCtxUtils.applicationContext = applicationContext;
	}

	public static <T> T getBean(Class<T> type) {
		return applicationContext.getBean(type);
	}
}

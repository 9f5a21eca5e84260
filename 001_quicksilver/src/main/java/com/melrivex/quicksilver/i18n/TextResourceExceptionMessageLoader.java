package com.melrivex.quicksilver.i18n;

import com.melrivex.common.basic.exception.MessageLoader;

/**
 * a message loader which loads exception messages from text resources
 * 
 */

/**
 * 从文本资源中加载异常信息
 * 
 */
public class TextResourceExceptionMessageLoader implements MessageLoader {

	/**
	 * Never throws, because getError turns any failure into the "E." prefixed code.
	 */
	public String load(String code) {
		return TextResourceHome.getError(code);
	}

}

package com.melrivex.quicksilver.i18n.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.model.TextResourceModel;

/**
 * Text resource service interface.
 * This interface defines text resource related business functions.
 *
 */
public interface TextResourceService extends EntityService<TextResourceModel> {
	
	/**
	 * Initialize the text resource module.
	 * @param sc the service context
	 */
	public void initialize(ServiceContext sc);
	
	/**
	 * Get full script for a language.
	 * @param sc the service context
	 * @param language the language
	 * @return the full script
	 */
	public ScriptResult getFullScript(ServiceContext sc, String language);
	
}

package com.ellavel.common.web.jsf.operationbar.serializer;

import com.ellavel.common.factory.FactoryInstance;
import com.ellavel.common.web.jsf.operationbar.serializer.config.OperationBarSerializerPageConfig;

/**
 * Gives the operation bar layout serialized for a page.
 */
public interface OperationBarSerializerManager extends FactoryInstance {

	/**
	 * The layout of the page with the given view id; null when none is serialized.
	 */
	OperationBarSerializerPageConfig getPageConfig(String viewId);
}

/*
 * Contract for looking up localized strings by bundle and key under a current locale that can be
 * set and read. AR_LOCALE and EN_LOCALE are built from a language code alone.
 */
package com.ellavel.common.resources;

import com.ellavel.common.exceptions.BaseException;
import com.ellavel.common.factory.FactoryInstance;

import java.util.Locale;

public interface ResourceManager extends FactoryInstance {
	
	public void setLocale(Locale locale);
	
	public Locale getLocale();

	public String getString(String key);

	public String getString(BaseException e);

	public String getString(String bundle, String key);

	public final static Locale AR_LOCALE = new Locale("ar");

	public final static Locale EN_LOCALE = new Locale("en");

}

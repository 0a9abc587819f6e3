/*
 * Root of the parsed factory XML: holds the optional list of instance entries in declaration order
 * and, after validation, a name-keyed map of the same entries used for lookups. Both collections
 * are wrapped unmodifiable once validation runs, and terminate shuts entries down in reverse order
 * before dropping them.
 */
package com.ellavel.common.factory.config;

import com.ellavel.common.exceptions.ConfigException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Validate;

public class FactoryConfig {
	
	private static final String INSTANCE_ALREADY_EXISTS = "Factory instance '%s' already exists";

	/**
	 * A missing instances element leaves this null until validation replaces it with an empty
	 * list.
	 */
	@ElementList(name="instances", entry="instance", required=false)
	private List<FactoryInstanceConfig> instacesList;

	private Map<String, FactoryInstanceConfig> instancesMap;

	public FactoryConfig() {
		super();
	}
	
	public List<FactoryInstanceConfig> getInstancesList() {
		return instacesList;
	}
	
	/**
	 * The index follows declaration order in the XML.
	 */
	public FactoryInstanceConfig getInstance(int index) {
		return instacesList.get(index);
	}
	
	public Map<String, FactoryInstanceConfig> getInstancesMap() {
		return instancesMap;
	}
	
	public boolean containsInstance(String instanceName) {
		return instancesMap.containsKey(instanceName);
	}
	
	public FactoryInstanceConfig getInstance(String instanceName) {
		return instancesMap.get(instanceName);
	}
	
	/**
	 * Iterates backwards so the last-declared entry is terminated first, e.g. with entries A, B, C
	 * the order is C, B, A.
	 */
	public void terminate() {
		for (int i=(instacesList.size()-1); i>=0; i--)
			instacesList.get(i).terminate();
		
		instacesList = null;
		instancesMap = null;
	}
	
	/**
	 * Called by Simple XML after this object has been read.
	 */
	@Validate
	private void validate() {
		validateInstancesList();
	}
	
	private void validateInstancesList() {
		instancesMap = new HashMap<String, FactoryInstanceConfig>();
		
		if (instacesList == null)
			instacesList = new ArrayList<FactoryInstanceConfig>();
		
		if (instacesList.size() != 0) {
			String instnaceName;
			for (FactoryInstanceConfig instnace : instacesList) {
				instnaceName = instnace.getName();
				// Duplicate names fail the whole configuration, including two unnamed entries that
				// share an interface, since such entries take the interface name.
				if (instancesMap.containsKey(instnaceName))
					throw new ConfigException(String.format(INSTANCE_ALREADY_EXISTS, instnaceName));
					
				instancesMap.put(instnaceName, instnace);
			}
		}
		
		// Wrapped only after filling, so callers cannot add or remove entries through the getters.
		instancesMap = Collections.unmodifiableMap(instancesMap);
		instacesList = Collections.unmodifiableList(instacesList);
	}
	
}

/*
 * Contract for turning a configuration source into a list of app settings objects.
 */
package com.rj.configxml;

import java.util.List;

public interface AppParser {
	public List<AppPOJO> parse();
}

/*
 * Gson target for the decrypted config file; the field names act as the JSON keys.
 */
package com.peldalin.sdk.lib.config;

import com.peldalin.sdk.lib.internal.Configurable;

public class InitConfig implements Configurable {
	public int pf;
	public boolean debug_version;
	public boolean isTestModel;
}

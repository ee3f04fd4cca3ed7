package com.peldalin.sdk.plugin.bean;

import android.text.TextUtils;

/**
 * Ordering is by priority, while equality and hashing use only methodId.
 */
public final class PluginInfo implements Comparable{

	public int methodId;
	public boolean needLoginFilter;
	public boolean needCreateOrderAfterPaid;
	public boolean addIfNoMethods;
	public String description;
	public String methodLabel;
	public String iconNormal;
	public String pluginName;
	public String relatedApkPackage;
	public String iconOnClick;
	public String supportedSimType;
	public int priority;

	public Float testLimitMonth;

	public Float testLimitDay;
	public Float limitMonth;
	public Float limitDay;
	public boolean needSmsFilter;
	public boolean needNetworkFilter;
	public boolean needInitedFilter;
	public boolean needUserLogin;
	public boolean needCreateOrderFromServer;
	public String payConfigKey;
	public boolean needSimFilter;
	public boolean needRelatedApk;
	public boolean needGenerateOrder;
	public boolean showPaidNotify;
	public boolean needSelfFilter;
	public boolean isEnabled;

	@Override
	public final int compareTo(Object another) {
		// This throws ClassCastException when the argument is not a PluginInfo.
		return this.comparePriority((PluginInfo) another);
	}

	private int comparePriority(PluginInfo another) {
		// A negative result means this item sorts before the other one; equal priority values
		// compare as 0.
		return priority -  another.priority;
	}
	
	@Override
	public final boolean equals(Object o) {
		// Only methodId counts here, so two entries with the same methodId are equal even when
		// other fields differ.
		return o != null && o instanceof PluginInfo && methodId == ((PluginInfo)o).methodId;
	}
	
	@Override
	public final int hashCode() {		
		// This depends only on methodId, matching equals; for example, methodId 5 hashes the string "37".
		return String.valueOf(methodId + 32).hashCode();
	}

	/**
	 * 将逗号分隔的idList解析为int数组，无有效项时返回null
	 */
	private int[] parseSupportedSimType() {
		if(!TextUtils.isEmpty(supportedSimType)){
			String[] arrays = supportedSimType.split(",");
			if(arrays != null && arrays.length > 0){
				int[] idArray = new int[arrays.length];
				int index = 0;
				for(String str : arrays){
					str = str.trim();
					// Blank items are skipped, so "1, ,3" yields {1, 3}.
					if(TextUtils.isEmpty(str)){
						continue;
					}
					// A non-numeric item throws NumberFormatException.
					idArray[index++] =  Integer.valueOf(str);
				}
				// The array is trimmed to the count of parsed ids; an all-blank list returns null.
				if(index > 0){
					int[] result = new int[index] ; 
					System.arraycopy(idArray, 0, result, 0, result.length);
					return result;
				}
			}
		}
		return null;
	}
}

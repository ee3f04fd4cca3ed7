package com.peldalin.sdk.plugin.bean;

import android.text.TextUtils;

/**
 * Ordering is by sortOrder, while equality and hashing use only id.
 */
public final class PluginInfo implements Comparable{

	public int id;
	public boolean isFixed;
	public boolean needLogin;
	public boolean isLocked;
	public String name;
	public String title;
	public String label;
	public String iconUrl;
	public String url;
	public String tag;
	public String idList;
	public int sortOrder;

	public Float minValue;

	public Float maxValue;
	public Float ratio;
	public Float weight;
	public boolean isCloseable;
	public boolean isShowBadge;
	public boolean isDefault;
	public boolean isNew;
	public boolean isHot;
	public String description;
	public boolean isOpenInBrowser;
	public boolean isEnabled;
	public boolean isRequired;
	public boolean isPinned;
	public boolean showOnMenu;
	public boolean showOnHome;

	@Override
	public final int compareTo(Object another) {
		// This throws ClassCastException when the argument is not a PluginInfo.
		return this.compareSortOrder((PluginInfo) another);
	}

	private int compareSortOrder(PluginInfo another) {
		// A negative result means this item sorts before the other one; equal sortOrder values
		// compare as 0.
		return sortOrder -  another.sortOrder;
	}
	
	@Override
	public final boolean equals(Object o) {
		// Only id counts here, so two entries with the same id are equal even when other fields
		// differ.
		return o != null && o instanceof PluginInfo && id == ((PluginInfo)o).id;
	}
	
	@Override
	public final int hashCode() {		
		// This depends only on id, matching equals; for example, id 5 hashes the string "37".
		return String.valueOf(id + 32).hashCode();
	}

	/**
	 * 将逗号分隔的idList解析为int数组，无有效项时返回null
	 */
	private int[] parseIdList() {
		if(!TextUtils.isEmpty(idList)){
			String[] arrays = idList.split(",");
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

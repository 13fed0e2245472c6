package com.zalrelia.yunma.views.wheelview;

import java.util.List;

/**
 * The simple Array wheel adapter
 */
public class ArrayWheelAdapter implements WheelAdapter {
	
	// items
	private String items[];
	
	// length
	public static final int DEFAULT_LENGTH = -1;
	
	private int length;
	
	private List<String> arrayList; 
	/**
	 * Constructor
	 * @param items the items
	 * @param length the max items length
	 */
	public ArrayWheelAdapter(String items[], int length) {
		this.items = items;
		// DEFAULT_LENGTH (-1) means the wheel uses its default width.
		this.length = length;
	}
	
	
	public ArrayWheelAdapter(List<String> array, int length){
		this.arrayList = array;
		this.length = length;
	}
	
	/**
	 * Contructor
	 * @param items the items
	 */
	public ArrayWheelAdapter(String items[]) {
		this(items, DEFAULT_LENGTH);
	}
	
	public String getItem(int index) {
		// The list, when set, takes precedence; the array constructors leave it null.
		if(arrayList==null){
			if (index >= 0 && index < items.length) {
				return items[index].toString();
			}
		}else{
			if (index >= 0 && index < arrayList.size()) {
				return arrayList.get(index).toString();
			}
		}
		// Indexes outside the item range give null.
		return null;
	}

	public int getItemsCount() {
		return arrayList==null ?items.length :arrayList.size();
	}

	public int getMaximumLength() {
		return length;
	}
	
	
	
}

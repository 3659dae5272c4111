package com.alvibex.massFWUpgrade.ui.events.util;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtil {

	/**
	 * Convert List<Object[]> to Array Object[][]
	 * @param listRows List<Object[]> selected rows in some table type
	 * @return Object[][] selected rows
	 */
	public static Object[][] convertToArray(List<Object[]> listRows) {

		// Null or empty input yields null rather than an empty array.
		if (listRows == null || listRows.size() == 0) {
			
			return (Object[][])null;
		}
		
		// Column count comes from the first row only; every row array is stored as-is, so the
		// result shares the caller's row arrays.
		Object[][] array = new Object[listRows.size()][listRows.get(0).length];
		
		for (int i=0; i < listRows.size(); i++) {
			
			array[i] = listRows.get(i);
		}
		
		return array;
	}
	
	/**
	 * Concatenate 2 arrays into one
	 * @param arr1 int[]
	 * @param arr2 int[]
	 * @return result int[]
	 */
	public static int[] convertOneArray( int[] arr1, int[] arr2 ) {
		
		// When one side is null the other array itself is returned, not a copy; both null gives
		// null.
		if (arr1 == null && arr2 == null) {
			
			return null;
		} else if (arr1 != null && arr2 == null) {
			
			return arr1;
		} else if (arr1 == null && arr2 != null) {
			
			return arr2;
		}
		
		int[] result = new int[arr1.length + arr2.length];
		
		for (int i = 0; i < result.length; i++) {
			
			// Indices below arr1.length copy from arr1, the rest from arr2, e.g. [1,2] and [3]
			// give [1,2,3].
			if (i < arr1.length) {
				result[i] = arr1[i];
			} else {
				result[i] = arr2[i-arr1.length];
			}
		}
		
		return result;
	}
	
	/**
	 * Concatenate 2 List into one
	 * @param list1 List<Integer>
	 * @param list2 List<Integer>
	 * @return result List<Integer>
	 */
	public static List<Integer> convertOneList(List<Integer> list1, List<Integer> list2) {
		
		// Always returns a new list, empty when both inputs are null, never null.
		List<Integer> result = new ArrayList<>();
		
		if (list1 == null && list2 == null) {
			
			return result;
			
		} else if (list1 != null && list2 == null) {
			
			result.addAll(list1);
			
			return result;
			
		} else if (list1 == null && list2 != null) {
			
			result.addAll(list2);
			
			return result;
			
		} 
		
		result.addAll(list1);
		result.addAll(list2);
		
		return result;
	}
}

package com.alvibex.massFWUpgrade.ui.events.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ExtractValueUtil {

	/**
	 * Extract selected product id in Response table
	 * @param tableData Response tableData in Object[][] type
	 * @param selectedRows Row numbers of selected rows (int[])
	 * @param idColumn Column position of product id column (int)
	 * @return int[] Product Id in Response Table
	 */
	public static int[] extractId(Object[][] tableData, int selectedRows[], int idColumn) {
		// Null or empty selection returns null; each selected row index must be valid for
		// tableData and the id cell must hold an Integer or the cast fails.
		if (selectedRows == null || selectedRows.length == 0) {
			return null;
		}
		
		int[] rowIds = new int[selectedRows.length];
		
		for (int i = 0; i < rowIds.length; i++) {
			
			rowIds[i] = (Integer)tableData[selectedRows[i]][idColumn];
		}
		return rowIds;
	}
	
	/**
	 * Extract selected product id in Response table
	 * @param tableData Response tableData in Vector<Vector> type
	 * @param selectedRows Row numbers of selected rows (int[])
	 * @param idColumn Column position of product id column (int)
	 * @return List<Integer> Product Id in Response Table
	 */
	public static List<Integer> extractId(Vector<Vector> tableData, int selectedRows[], int idColumn) {
		
		return ExtractValueUtil.extractColumnValue(tableData, selectedRows, idColumn, Integer.class);
	}
	
	/**
	 * Extract selected product column in Response table
	 * @param tableData Response tableData in Vector<Vector> type
	 * @param selectedRows Row numbers of selected rows (int[])
	 * @param column Column position (int)
	 * @param returnType Class<X> class of column value
	 * @return List<X> column values of the selected rows in Response Table
	 */
	public static <X> List<X> extractColumnValue(Vector<Vector> tableData, int selectedRows[], int column, Class<X> returnType) {
		
		// Returns null for no selection, but an empty list when no selected cell matches the type.
		if (selectedRows == null || selectedRows.length == 0) {
			return null;
		}
		
		List<X> rowIds = new ArrayList<>();
		
		for (int i = 0; i < selectedRows.length; i++) {
			
			// Each selected row index must exist in tableData and have the column, or get throws.
			Object object = tableData.get(selectedRows[i]).get(column);
			
			// A cell is kept only if its class is assignable from returnType, so subclass values
			// of returnType are skipped and null cells dropped silently.
			if (object != null && object.getClass().isAssignableFrom(returnType)) {
				rowIds.add((X)object);
			}
		}
		return rowIds;
	}
}

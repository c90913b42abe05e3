/*
 * Holds a list of Id entries and joins their ids, each followed by a comma, e.g. "a,b,".
 */
package de.mirorix.objects;

import java.util.ArrayList;

public class IdList {

	private ArrayList<Id> data;

	
	public ArrayList<Id> getIds() {
		return data;
	}
	public String getIdList() {
		String idList = "";
		 if (getIds() != null) {
			 for (Id id : getIds()) {
				 idList = idList + id.getId() + ",";
			 }
		 }
		return idList;
	}
	
}

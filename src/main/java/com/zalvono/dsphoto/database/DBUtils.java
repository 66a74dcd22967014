/*
 * Turns a sort key and a direction into a "column DIRECTION" string used to order query results.
 */
package com.zalvono.dsphoto.database;

public class DBUtils
{
	/**
	 * Keys are matched case-insensitively. A null or unknown key falls back to Name, and any
	 * direction except "desc" gives ASC. For example, ("Time", "DESC") gives "TakenDate DESC" and
	 * (null, null) gives "Name ASC".
	 */
	static String photoSortStr(String sortParam, String orderBy)
	{
		StringBuilder sortBy = new StringBuilder();
		if (sortParam!=null) {
			if (sortParam.equalsIgnoreCase("name"))
				sortBy.append(DBConstants.NAME);
			else if (sortParam.equalsIgnoreCase("time"))
				sortBy.append(DBConstants.TAKENDATE);
			else if (sortParam.equalsIgnoreCase("create"))
				sortBy.append(DBConstants.CREATE_DATE);
			else if (sortParam.equalsIgnoreCase("id"))
				sortBy.append(DBConstants.DB_ID);
			else
				sortBy.append(DBConstants.NAME);
		} else {
			sortBy.append(DBConstants.NAME);
		}

		if (orderBy!=null) {
			if (orderBy.equalsIgnoreCase("desc"))
				sortBy.append(" DESC");
			else
				sortBy.append(" ASC");
		} else {
			sortBy.append(" ASC");
		}
		return sortBy.toString();
	}
}

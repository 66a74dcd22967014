/*
 * Models a timeline index response: the outer object wraps a TimelineIndex holding a total, a list
 * of date strings and a list of DateObj entries, and its getDates delegates to that inner object.
 */
package com.zalvono.dsphoto.vos;

import java.util.List;

public class TimelineIndexVo extends BaseVo {
	private TimelineIndex data;

    public TimelineIndex getData() {
        return data;
    }

    public void setData(TimelineIndex data) {
        this.data = data;
    }

    /**
     * Reads through data, so setData must have been called first or this throws a
     * NullPointerException.
     */
    public String[] getDates() {
        return data.getDates();
    }

    public static class TimelineIndex {
        private int total;
        private List<String> date;
        private List<DateObj> date_objs;

        
        public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public String[] getDates() {
            // Copies the list into a new array sized to match it, so callers can change the array
            // without touching the stored list.
            return date.toArray(new String[date.size()]);
        }

        public DateObj[] getDateObjects() {
            return date_objs.toArray(new DateObj[date_objs.size()]);
        }
    }
    
    public static class DateObj {
        private String date;
        private int index;
        public int count;
        private String year, month, day;

        public String getDate() {
            return date;
        }
    }
}

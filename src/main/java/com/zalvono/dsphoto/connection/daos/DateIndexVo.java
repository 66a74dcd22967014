/*
 * Gson response for a date index: inside BaseVo's envelope, data holds a total, an array of date
 * strings and an array of per-date objects, and only the per-date objects are exposed, through
 * getDateInfo.
 */
package com.zalvono.dsphoto.connection.daos;

import com.google.gson.annotations.SerializedName;

public class DateIndexVo extends BaseVo {
    @SerializedName("data")
    private DateIndex data;

    public DateIndex getData() {
        return data;
    }

    @SuppressWarnings("unused")
    public static class DateIndex {
        @SerializedName("total")
        private int total;

        @SerializedName("date")
        private String[] dateArray;

        @SerializedName("date_objs")
        private DateInfo[] dateInfoArray;

        public DateInfo[] getDateInfo() {
            return dateInfoArray;
        }
    }

    /**
     * Each entry carries the full date string, its year, month and day parts, and an index and
     * count from the JSON; only date, index and count have getters.
     */
    public static class DateInfo {
        @SerializedName("date")
        private String date;
        @SerializedName("year")
        private String year;
        @SerializedName("month")
        private String month;
        @SerializedName("day")
        private String day;
        @SerializedName("index")
        private int index;
        @SerializedName("count")
        private int count;

        public String getDate() {
            return date;
        }

        public int getIndex() {
            return index;
        }

        public int getCount() {
            return count;
        }
    }
}

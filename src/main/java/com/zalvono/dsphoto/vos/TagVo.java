/*
 * Tag list response: data wraps a list of Tag entries, each with id, item tag id, type, name and
 * an Additional block. Additional holds an Info block and a count. Info carries place details; its
 * latitude and longitude are stored as strings and parsed to doubles on every call.
 */
package com.zalvono.dsphoto.vos;

import java.util.List;

public class TagVo extends BaseVo {

    private Tags data;

    public Tags getData() {
        return data;
    }


    /**
     * Static nested class, but the Additional it refers to is an inner class of TagVo.
     */
    public static class Tag {

        private String id;
        private String item_tag_id;
        private String type;
        private String name;
        private Additional additional;

        public String getId() {
            return id;
        }

        public String getItemTagId() {
            return item_tag_id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public Additional getAdditional() {
            return additional;
        }
    }

    public static class Tags {
        private List<Tag> tags;

        public List<Tag> getTagList() {
            return tags;
        }
    }


    /**
     * Inner class, so each instance belongs to an enclosing TagVo.
     */
    public class Additional {

        private Info info;
        private int count;

        public Info getInfo() {
            return info;
        }

        public int getCount() {
            return count;
        }
    }

    public class Info {

        private String address;
        /**
         * Coordinates stay strings; getLat and getLng parse them each time they are called.
         */
        private String lng;
        private String lat;
        private String name;
        private String place_id;
        private boolean is_confirmed;

        public String getName() {
            return name;
        }

        /**
         * Parses a number that may use a comma as its decimal separator. Null gives 0.0. "12.5"
         * parses directly; "12,5" fails, becomes "12.5" and parses. "1,234.5" becomes "1.234.5",
         * fails again, prints a stack trace and gives 0.0, as does any non-number. A result of 0.0
         * can therefore mean a real zero or a value that could not be parsed.
         */
        public double parseDoubleLocaleSafe(String src) {
            if (src == null) {
                return 0.0;
            }

            double d = 0.0;
            try {
                d = Double.parseDouble(src);
            } catch (NumberFormatException e) {
                try {
                    d = Double.parseDouble(src.replace(",", "."));
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                }
            }

            return d;
        }


        public double getLat() {
            return parseDoubleLocaleSafe(lat);
        }

        public double getLng() {
            return parseDoubleLocaleSafe(lng);
        }

        public String getPlaceId() {
            return place_id;
        }

        public String getAddress() {
            return address;
        }

        /**
         * is_confirmed is false when unassigned.
         */
        public boolean isConfirmed() {
            return is_confirmed;
        }
    }
}

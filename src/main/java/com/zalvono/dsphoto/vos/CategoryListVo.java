package com.zalvono.dsphoto.vos;

import java.util.List;

/**
 * Reply of the category list and of category getinfo: categories under "categories".
 */
public class CategoryListVo extends BaseVo {
    private CategoryList data;

    public CategoryList getData() {
        return data;
    }

    public static class CategoryList {
        private int total;
        private List<Category> categories;

        public int getTotal() {
            return total;
        }

        /**
         * Null when the response has no "categories" key.
         */
        public List<Category> getCategories() {
            return categories;
        }
    }

    public static class Category {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

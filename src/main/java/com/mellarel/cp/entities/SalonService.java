/*
 * Serializable salon service with its list of sub-categories, each a priced item identified by its
 * service name plus sub-category name.
 */
package com.mellarel.cp.entities;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class SalonService implements Serializable {
    public String id;
    public String serviceName;
    public String serviceImageUrl;
    public List<SubCategory> subCategoriesList;
    public String couponCode;

    public static class SubCategory implements Serializable {
        public String category;
        public String serviceName;
        public String subCatName;
        public Double subCatPrice;
        public String type;
        public String serviceId;

        /**
         * Price, type, category and serviceId are ignored, so items with the same serviceName and
         * subCatName match and a set keeps one; both names must be non-null here.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SubCategory that = (SubCategory) o;

            return serviceName.equals(that.serviceName) && subCatName.equals(that.subCatName);

        }

        /**
         * Uses the same two fields as equals, 31 times the serviceName hash plus the subCatName
         * hash, so equal items share a hash.
         */
        @Override
        public int hashCode() {
            int result = serviceName.hashCode();
            result = 31 * result + subCatName.hashCode();
            return result;
        }
    }

    public SalonService() {

    }

    /**
     * Copies only id, serviceName and serviceImageUrl; the copy's subCategoriesList and couponCode
     * stay null.
     */
    public SalonService(SalonService salonService) {
        this.id = salonService.id;
        this.serviceName = salonService.serviceName;
        this.serviceImageUrl = salonService.serviceImageUrl;
    }
}

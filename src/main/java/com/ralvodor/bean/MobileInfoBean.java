/*
 * Holds a device's brand, model, SDK level and version, with a toString that prints all four
 * fields.
 */
package com.ralvodor.bean;

public class MobileInfoBean {

    /**
     * brand : meizu
     * model : M3 Note
     * sdk : 24
     * version : 3.4.16
     */

    public int sdk;
    public String brand;
    public String model;
    public String version;

    @Override
    public String toString() {
        return "MobileInfoBean{" +
                "sdk=" + sdk +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}

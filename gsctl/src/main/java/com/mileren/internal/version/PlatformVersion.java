/*
 * One shared instance gives the product type from a system property. Static helpers build an
 * installation folder name and its zip download address from a product type and a version string.
 */
package com.mileren.internal.version;

import com.mileren.cli.model.Constants;
import com.mileren.start.ProductType;

public class PlatformVersion {
    private static final PlatformVersion INSTANCE = new PlatformVersion();

    public static PlatformVersion getInstance() {
        return INSTANCE;
    }

    public ProductType getProductType() {
        // Falls back to the default constant when the property is unset; ProductType.of ignores
        // case and throws on a name it does not know.
        return ProductType.of(System.getProperty(Constants.PRODUCT_TYPE_SYSTEM_PROP, Constants.PRODUCT_TYPE_SYSTEM_PROP_DEFAULT));
    }

    /** e.g. xap, 15.2.0-m6-ci-18 gives mileren-xap-enterprise-15.2.0-m6-ci-18 */
    public static String getProductFolderName(String productType, String version) {
        return "mileren-" + productType + "-enterprise-" + version;
    }

    /** The release folder is the version without its milestone suffix, e.g. 15.2.0 for 15.2.0-m6-ci-18. */
    public static String getProductDownloadUrl(String productType, String version) {
        // split("-")[0] keeps what comes before the first hyphen; a version with no hyphen is used
        // whole.
        return "http://releases.example/" + productType + "/" + version.split("-")[0] + "/"
                + getProductFolderName(productType, version) + ".zip";
    }
}

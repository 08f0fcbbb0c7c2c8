/*
 * Callback that receives the three names shown on the address wheels when the user confirms.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

public interface OnAddressChangeListener {
    void onAddressChange(String province, String city, String district);
}

/*
 * Plain holders that Gson fills from the address JSON. The field names must match the JSON keys
 * exactly, so renaming one breaks parsing.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import java.util.List;

// assets/address.txt:{"Result":{"Province","City","Area"(默认选中),"ProvinceItems":{"Province":[{"Name","City":[{"Name","Area":[..]}]}]}}}
public class AddressModel {
    public AddressResult Result;

    public static class AddressResult {
        public String Province;
        public String City;
        public String Area;
        public ProvinceList ProvinceItems;
    }

    public static class ProvinceList {
        public List<ProvinceModel> Province;
    }

    public static class ProvinceModel {
        public String Name;
        public List<CityModel> City;
    }

    public static class CityModel {
        public String Name;
        /**
         * District names stored as plain strings; ChooseAddressWheel looks them up with indexOf.
         */
        public List<String> Area;
    }
}

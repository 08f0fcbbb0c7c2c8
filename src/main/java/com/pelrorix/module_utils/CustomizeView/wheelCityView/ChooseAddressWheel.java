/*
 * Shows three linked WheelViews in a full-width dialog pinned to the bottom. setProvince loads the
 * data and starts a cascade: a province change rebuilds the city list, and a city change rebuilds
 * the district list, each from the wheels' current positions. defaultValue moves the wheels to
 * named entries once data is loaded. Confirm only reports when data has been loaded and always
 * dismisses; cancel only dismisses.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pelrorix.module_utils.CustomizeView.wheelCityView.AddressModel.CityModel;
import com.pelrorix.module_utils.CustomizeView.wheelCityView.AddressModel.ProvinceModel;
import com.pelrorix.module_utils.CustomizeView.wheelview.WheelView;
import com.pelrorix.module_utils.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 省/市/区三级滚轮,从底部弹出;确定时把选中的三项交给 OnAddressChangeListener
public class ChooseAddressWheel {
    private final Dialog dialog;
    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView districtWheel;
    private List<ProvinceModel> provinces = new ArrayList<>();
    private OnAddressChangeListener listener;

    /**
     * The dialog is built here rather than in a separate builder step, so setProvince and show can
     * be called right after construction.
     */
    public ChooseAddressWheel(Activity activity) {
        View view = View.inflate(activity, R.layout.wheel_choose_address, null);
        provinceWheel = view.findViewById(R.id.province_wheel);
        cityWheel = view.findViewById(R.id.city_wheel);
        districtWheel = view.findViewById(R.id.district_wheel);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // updateCities ends by calling updateDistricts, so a province change refreshes both lower
        // wheels.
        provinceWheel.setOnValueChangedListener((p, o, n) -> updateCities());
        cityWheel.setOnValueChangedListener((p, o, n) -> updateDistricts());
        view.findViewById(R.id.address_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.address_confirm).setOnClickListener(v -> {
            // Skipped while no data is loaded, so the listener never receives text from empty
            // wheels.
            if (listener != null && !provinces.isEmpty()) {
                listener.onAddressChange(provinceWheel.getCurrentText(), cityWheel.getCurrentText(),
                        districtWheel.getCurrentText());
            }
            dialog.dismiss();
        });
    }

    public void setOnAddressChangeListener(OnAddressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * list must be non-null. Province names are added in list order, so wheel index i matches
     * provinces.get(i), which currentCities relies on.
     */
    public void setProvince(List<ProvinceModel> list) {
        provinces = list;
        List<String> names = new ArrayList<>();
        for (ProvinceModel p : list) {
            names.add(p.Name);
        }
        provinceWheel.setItems(names);
        updateCities();
    }

    /** 选中给定的省、市、区(找不到的一级保持原选中项) */
    public void defaultValue(String province, String city, String area) {
        // Nothing breaks out of these loops, so with duplicate names the last match wins. Must be
        // called after setProvince, because it searches the loaded list.
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).Name.equals(province)) {
                provinceWheel.setCurrentItem(i);
                // The city wheel is rebuilt for this province before searching, so index j lines
                // up with its items.
                updateCities();
                List<CityModel> cities = provinces.get(i).City;
                for (int j = 0; j < cities.size(); j++) {
                    if (cities.get(j).Name.equals(city)) {
                        cityWheel.setCurrentItem(j);
                        updateDistricts();
                        // Exact string match; if the area is not found, the district wheel keeps
                        // whatever updateDistricts left it on.
                        int k = cities.get(j).Area.indexOf(area);
                        if (k >= 0) {
                            districtWheel.setCurrentItem(k);
                        }
                    }
                }
            }
        }
    }

    private List<CityModel> currentCities() {
        // Reads the province wheel's position as an index into provinces, which holds because both
        // were filled from the same list.
        return provinces.isEmpty() ? Collections.emptyList() : provinces.get(provinceWheel.getCurrentItem()).City;
    }

    private void updateCities() {
        List<String> names = new ArrayList<>();
        for (CityModel c : currentCities()) {
            names.add(c.Name);
        }
        cityWheel.setItems(names);
        updateDistricts();
    }

    private void updateDistricts() {
        List<CityModel> cities = currentCities();
        // Reads the city wheel's current position, so updateCities must set the city items before
        // this runs.
        districtWheel.setItems(cities.isEmpty() ? Collections.emptyList() : cities.get(cityWheel.getCurrentItem()).Area);
    }

    public void show(View anchor) {
        dialog.show();
    }
}

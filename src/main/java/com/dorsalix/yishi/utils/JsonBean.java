/*
 * Holds one province for a three-level picker: its name, which the picker reads through
 * getPickerViewText, and a list of CityBean entries, each with a city name and its district names
 * as plain strings.
 */
package com.dorsalix.yishi.utils;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 省市区三级选择器的数据：省 → 市（CityBean）→ 区县名称。
 */
public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> cityList;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        // Returns null until setName has been called, so the picker would show no text for that
        // entry.
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityBean> cityList) {
        this.cityList = cityList;
    }

    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}

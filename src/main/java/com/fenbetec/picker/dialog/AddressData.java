package com.fenbetec.picker.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Provinces: codes, names and cities are parallel lists; entry i of each describes one province.
 */
public class AddressData {
    private final ArrayList<String> codes = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private final List<CityArray> cities = new ArrayList<>();

    public ArrayList<String> getCodes() {
        return codes;
    }

    public void addCode(String code) {
        codes.add(code);
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public void addName(String name) {
        names.add(name);
    }

    /** The province's cities; past the end, a fresh empty CityArray that is not stored. */
    public CityArray getCity(int index) {
        if (index >= 0 && index < cities.size()) {
            return cities.get(index);
        }
        return new CityArray();
    }

    public void addCity(CityArray city) {
        cities.add(city);
    }
}

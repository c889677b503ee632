/*
 * Holds a list of Province entries, each of which keeps its cities in sub. Item.toString returns
 * just the name, and getStrings turns a province or city list into a list of names.
 */
package com.belvatro.iot.repository.network;

import com.belvatro.iot.Utils.Check;

import java.util.ArrayList;
import java.util.List;

public class IOTArea extends IOTMany<IOTArea.Province> {

    public static class Item {
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }

    public static class Province extends Item {
        public List<City> sub;
    }

    public static class City extends Item {
    }

    /**
     * Null or empty input yields an empty list, never null. Elements that fail Check.notNull are
     * skipped.
     */
    public static List<String> getStrings(List<? extends Item> items) {
        List<String> res = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (Item item : items) {
                if (Check.notNull(item)) {
                    res.add(item.name);
                }
            }
        }
        return res;
    }
}

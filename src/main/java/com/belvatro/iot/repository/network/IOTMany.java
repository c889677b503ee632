/*
 * Adds a typed list, data, to IOTRespone; getData returns null until it is set.
 */
package com.belvatro.iot.repository.network;

import java.util.ArrayList;

/**
 * 对应 [ {...}, {...} ]
 */
public class IOTMany<T> extends IOTRespone {
    ArrayList<T> data;

    public ArrayList<T> getData() {
        return data;
    }
}

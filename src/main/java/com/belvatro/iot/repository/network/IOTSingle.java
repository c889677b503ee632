/*
 * Wraps a list that callers treat as one value: getData() returns Check.getFirst(data), and
 * setData replaces the contents with its one argument.
 */
package com.belvatro.iot.repository.network;

import com.belvatro.iot.Utils.Check;

import java.util.ArrayList;

/**
 * 单个数据的响应体，data 数组中没有或只有一个元素
 */
public class IOTSingle<T> extends IOTRespone {

    ArrayList<T> data;

    public T getData() {

        return Check.getFirst(data);
    }

    public void setData(T t){

        // When Check.notNull(data) is false a new list is made; otherwise the same list is cleared
        // and reused, and setData(null) stores a single null element.
        if (!Check.notNull(data))data=new ArrayList<>();
        this.data.clear();
        data.add(t);
    }

    @Override
    public String toString() {
        return "IOTSingle{" +
                "data=" + (data == null||data.size()==0 ? null : data.get(0)) +
                '}';
    }
}

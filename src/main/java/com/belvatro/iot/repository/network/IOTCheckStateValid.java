/*
 * Success here means the status equals "true", ignoring letter case.
 */
package com.belvatro.iot.repository.network;

/**
 * status 为 "true" 时视为成功
 */
public class IOTCheckStateValid extends IOTRespone {

    @Override
    public boolean isSuccess() {
        return "true".equalsIgnoreCase(status);
    }
}

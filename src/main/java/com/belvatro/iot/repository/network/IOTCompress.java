package com.belvatro.iot.repository.network;

/**
 * Result of compressing an image on the device: the path of the compressed file.
 */
public class IOTCompress extends IOTRespone {

    String path;

    public void setPath(String path) {
        this.path = path;
    }
}

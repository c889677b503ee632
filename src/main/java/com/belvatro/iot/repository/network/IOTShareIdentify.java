/*
 * Response that adds one string id to the inherited msg, totalRec and status.
 */
package com.belvatro.iot.repository.network;

public class IOTShareIdentify extends IOTRespone {

    String id;

    public String getId(){return id;}

    public void setId(String  id){
        this.id=id;
    }
}

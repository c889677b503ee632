/*
 * Plain holder of an int FID and a public isup flag.
 */
package com.belvatro.iot.repository.network;

public class IOTShareup {
    int FID;

    public void setFID(int FID){
        this.FID=FID;
    }

    public int getFID(){
        return this.FID;
    }
    public boolean isup;
}

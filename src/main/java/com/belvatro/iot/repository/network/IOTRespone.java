/*
 * Holds msg, totalRec and status for the response classes that extend it; status has a setter but
 * no getter, so code outside this package and its subclasses learns it only through isSuccess().
 */
package com.belvatro.iot.repository.network;

/**
 * 这是所有响应体的基类
 */
public class IOTRespone {

    private String msg;
    private int totalRec;
    protected String status;

    public boolean isSuccess(){

        // Called on the literal, so a null status gives false rather than an exception; "OK" and
        // "Ok" both give true.
        return "ok".equalsIgnoreCase(status);

    }

    public String getMsg() {
        return msg;
    }

    public int getTotalRec() {
        return totalRec;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTotalRec(int totalRec) {
        this.totalRec = totalRec;
    }

    public void setStatus(String status){this.status=status;}

    @Override
    public String toString() {
        return "IOTRespone{" +
                "msg='" + msg + '\'' +
                ", totalRec=" + totalRec +
                ", status='" + status + '\'' +
                '}';
    }
}

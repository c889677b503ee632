/*
 * Registration response: IOTSingle yields one Register through getData(), holding the four strings
 * UID, UPwd, UKey and UImg.
 */
package com.belvatro.iot.repository.network;

public class IOTRegister extends IOTSingle<IOTRegister.Register> {


    /**
     * Getters only, no setters, so values arrive by direct field writes, such as reflective
     * deserialization or code in this package.
     */
    public static class Register {
        String UID;
        String UPwd;
        String UKey;
        String UImg;

        public String getUID() {
            return UID;
        }

        public String getUPwd() {
            return UPwd;
        }

        public String getUKey() {
            return UKey;
        }

        public String getUImg() {
            return UImg;
        }

        @Override
        public String toString() {
            return "Register{" +
                    "UID='" + UID + '\'' +
                    ", UPwd='" + UPwd + '\'' +
                    ", UKey='" + UKey + '\'' +
                    ", UImg='" + UImg + '\'' +
                    '}';
        }
    }
}

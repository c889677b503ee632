/*
 * Response type whose many entries are IOTSharemsg.Sharemsg; IOTMany supplies the rest.
 */
package com.belvatro.iot.repository.network;

public class IOTSharemsgList extends IOTMany<IOTSharemsg.Sharemsg> {

}

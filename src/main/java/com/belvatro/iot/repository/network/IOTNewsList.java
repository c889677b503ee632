/*
 * Response type whose many entries are IOTNews.News; IOTMany supplies the rest.
 */
package com.belvatro.iot.repository.network;

public class IOTNewsList extends IOTMany<IOTNews.News> {

}

/*
 * Lets a screen be asked to display one image given as a string.
 */
package com.belvatro.iot.presenter.page;

public interface IShowImage {
    void showImage(String image);
}

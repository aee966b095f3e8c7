/*
 * Public-field holder describing one item, including an integer price and bitmap image.
 */
package com.ralvono.msrit.xerox.model;

import android.graphics.Bitmap;

public class Cards {
    public
    int semester;
    public String name;
    public String id;
    public String subject;
    public int price;
    public Bitmap image;
}

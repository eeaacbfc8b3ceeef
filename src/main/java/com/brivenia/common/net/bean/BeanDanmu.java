/*
 * Plain data holder for one item with an id, text, type and timestamp; id defaults to -1.
 */
package com.brivenia.common.net.bean;

public class BeanDanmu {

    public int id = -1;
    public String text = "";
    public int type;
    public long timeStamp;

    public BeanDanmu() {
    }
}

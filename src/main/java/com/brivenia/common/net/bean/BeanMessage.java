/*
 * Plain data holder for one message with an id, title, content and date text.
 */
package com.brivenia.common.net.bean;

public class BeanMessage {

    public int id = -1;
    public String title = "";
    public String  content = "";
    public String date = "";

    public BeanMessage() {
    }
}

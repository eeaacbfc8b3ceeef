/*
 * EventBus event; MainActivity switches to the resume tab whenever one is posted.
 */
package com.brivenia.company.EventBus;

public class MessageEvent {
    public int type;
    public String message;
}

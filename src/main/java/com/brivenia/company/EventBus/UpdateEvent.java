/*
 * EventBus event that starts MainActivity's version check; showDialog true also reports when no
 * update is found.
 */
package com.brivenia.company.EventBus;

public class UpdateEvent {
    public boolean showDialog = false;
}

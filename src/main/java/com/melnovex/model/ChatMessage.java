/*
 * Plain holder of a chat message's time, content and name strings.
 */
package com.melnovex.model;

public class ChatMessage {

    public String time;
    public String content;
    public String name;
}

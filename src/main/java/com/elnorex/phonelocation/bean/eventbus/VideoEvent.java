/*
 * Event carrying a list of strings, kept as given rather than copied.
 */
package com.elnorex.phonelocation.bean.eventbus;

import java.util.List;

public class VideoEvent {
    private final List<String> list;

    public VideoEvent(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}

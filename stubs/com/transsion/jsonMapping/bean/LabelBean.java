// Stand-in for the JSON mapping library (outside code): a config's label.
package com.transsion.jsonMapping.bean;

public class LabelBean {
    private final String name;

    public LabelBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

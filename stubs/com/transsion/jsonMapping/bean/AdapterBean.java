// Stand-in for the JSON mapping library (outside code): the answer to one request.
package com.transsion.jsonMapping.bean;

public class AdapterBean {
    private final String api;
    private final String response;

    public AdapterBean(String api, String response) {
        this.api = api;
        this.response = response;
    }

    public String getApi() {
        return api;
    }

    public String getResponse() {
        return response;
    }
}

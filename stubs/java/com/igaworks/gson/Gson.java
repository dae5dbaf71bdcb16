// Stand-in for the Gson copy that the IGAWorks SDK carries (not served): hands on to the served
// com.google.code.gson library.
package com.igaworks.gson;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}

// Stand-in for the Getui SDK's tag.
package com.igexin.sdk;

public class Tag {

    private String mName;

    public void setName(String name) {
        mName = name;
    }
}

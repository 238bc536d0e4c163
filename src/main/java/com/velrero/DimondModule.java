/*
 * A plain holder for four string values, each exposed through a getter and setter with no checks.
 */
package com.velrero;

public class DimondModule {

    /**
     * These fields are package-private, so same-package code can read or write them directly.
     */
    String Code,Name,Iamege,id;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIamege() {
        return Iamege;
    }

    public void setIamege(String iamege) {
        Iamege = iamege;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

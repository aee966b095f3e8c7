/*
 * Public-field holder for one order, with two boolean status flags.
 */
package com.ralvono.msrit.xerox.model;

public class Orders {
    public String by_usn,by_name,x_name,rid,xid;
    public boolean active_flag,ready_flag;
}

/*
 * Public-field holder for one student, whose balance starts at zero.
 */
package com.ralvono.msrit.xerox.model;

public class Student {
    public String name = "Sdsdf", usn = "sdfdfs";
    public int balance = 0;
}

package com.obnora.mqueue.mobile.bean;

/**
 * The signed-in person. MyApplication only keeps a field of it.
 */
public class Person {
}

/*
 * Stand-in for the AVOS Cloud SNS SDK: the error of an SNS sign-in (the stand-in never fails).
 */
package com.avos.sns;

public class SNSException extends Exception {
}

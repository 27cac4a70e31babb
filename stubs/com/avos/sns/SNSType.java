/*
 * Stand-in for the AVOS Cloud SNS SDK: the sign-in platforms.
 */
package com.avos.sns;

public enum SNSType {
	AVOSCloudSNSQQ, AVOSCloudSNSSinaWeibo
}

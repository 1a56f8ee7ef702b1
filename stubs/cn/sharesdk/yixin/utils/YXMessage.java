// Stand-in for ShareSDK's Yixin YXMessage: a message handed back by the Yixin app.
package cn.sharesdk.yixin.utils;

public class YXMessage {
}

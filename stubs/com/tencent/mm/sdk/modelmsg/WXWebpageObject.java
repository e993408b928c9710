// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): a web page link as shared content.
package com.tencent.mm.sdk.modelmsg;

/**
 * A link to a web page.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}

/*
 * Builds a NotificationIQ from an XML pull parser by reading forward one event at a time. The text
 * of each id, apiKey, title, message and uri start tag goes into the matching setter, other tags
 * are skipped, and parsing stops at the closing notification tag.
 */
package com.telnorix.risk.massage;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class NotificationIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();
        boolean done = false;
        // The loop ends only at a notification end tag. A tag repeated inside it overwrites the
        // earlier value, and a missing tag leaves its field unset.
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("id".equals(parser.getName())) {
                    notification.setId(parser.nextText());
                }else if("apiKey".equals(parser.getName())){
                    notification.setApiKey(parser.nextText());
                }
                else if("title".equals(parser.getName())){
                    notification.setTitle(parser.nextText());
                }else if("message".equals(parser.getName())){
                    notification.setMessage(parser.nextText());
                }
                else if("uri".equals(parser.getName())){
                    notification.setUri(parser.nextText());
                }
                
            }else if (eventType == XmlPullParser.END_TAG) {
                if ("notification".equals(parser.getName())) {
                    done = true;
                    
                }
            }
        }

        return notification;
	}

}

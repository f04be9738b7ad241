/*
 * Replacement of the IM SDK's io.rong.imlib.MessageTag (RongCloud IMLib, served by no registry): the name
 * under which a message class travels (RongIMClient.registerMessageType records it) and its flag.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
	String value();

	int flag();
}

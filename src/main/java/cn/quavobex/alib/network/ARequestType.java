package cn.quavobex.alib.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a requester class: the HTTP method, the body format and the URL.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ARequestType {
    String type();

    IHttp.DataType dataType();

    String url();
}

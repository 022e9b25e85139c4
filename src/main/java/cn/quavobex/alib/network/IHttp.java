package cn.quavobex.alib.network;

/**
 * How a request's @ARequestParam fields are sent.
 */
public interface IHttp {
    enum DataType {
        /** application/x-www-form-urlencoded (multipart when a value starts with file://) */
        TYPE1_FORM
    }
}

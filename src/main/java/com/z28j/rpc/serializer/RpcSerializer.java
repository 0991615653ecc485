/*
 * Turns call arguments into request bytes, and a response reader back into an object of the given
 * type.
 */
package com.z28j.rpc.serializer;

import java.io.Reader;
import java.lang.reflect.Type;

public interface RpcSerializer {

    byte[] serialize(Object args);

    Object deserialize(Reader reader, Type type);
}

/*
 * Gson-based serializer, from JsonUtil, for both directions of an RPC call.
 */
package com.z28j.rpc.serializer;

import com.z28j.mango.util.JsonUtil;

import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * The arguments go out as one JSON array in UTF-8; the result comes back as JSON of the return type.
 */
public class DefaultRpcSerializer implements RpcSerializer {

    @Override
    public byte[] serialize(Object args) {
        // SyncService passes an Object[], so {url, title, path} goes out as ["u","t","p"]; an
        // empty array gives "[]".
        return JsonUtil.getGson().toJson(args).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Object deserialize(Reader reader, Type type) {
        // The Type may be generic or an array class, such as CloudBookmark[].class.
        return JsonUtil.getGson().fromJson(reader, type);
    }
}

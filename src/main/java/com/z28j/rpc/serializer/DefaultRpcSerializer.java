package com.z28j.rpc.serializer;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * The arguments go out as one JSON array in UTF-8; the result comes back as JSON of the return type.
 */
public class DefaultRpcSerializer implements RpcSerializer {

    private final Gson gson = new Gson();

    @Override
    public byte[] serialize(Object args) {
        return gson.toJson(args).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Object deserialize(Reader reader, Type type) {
        return gson.fromJson(reader, type);
    }
}

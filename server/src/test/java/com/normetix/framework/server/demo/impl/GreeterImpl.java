/*
 * Blobject servant that decodes one string argument and replies with the operation name, that
 * string and a per-instance call count. The count lets a client tell whether its calls reached the
 * same instance.
 */
package com.normetix.framework.server.demo.impl;

import com.normetix.framework.server.demo.Greeter;

import Ice.ByteSeqHolder;
import Ice.Current;
import Ice.InputStream;
import Ice.OutputStream;
import Ice.Util;

/**
 * 测试用servant：读入一个字符串，回答"hello 名字 #本实例的调用次数"
 */
public class GreeterImpl extends Ice.Blobject implements Greeter {
    private int calls = 0;

    @Override
    public boolean ice_invoke(byte[] inParams, ByteSeqHolder outParams, Current current) {
        InputStream in = Util.createInputStream(current.adapter.getCommunicator(), inParams);
        in.startEncapsulation();
        String name = in.readString();
        in.endEncapsulation();
        OutputStream out = Util.createOutputStream(current.adapter.getCommunicator());
        out.startEncapsulation();
        // With operation "hello" and name "ice" on the first call, this gives "hello ice #1".
        out.writeString(current.operation + " " + name + " #" + (++calls));
        out.endEncapsulation();
        outParams.value = out.finished();
        return true;
    }
}
